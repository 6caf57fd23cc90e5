package com.evsanor.pressreader.android.banners.model

/** Whether an account may still start a free trial. */
class TrialEligibilityResponse
