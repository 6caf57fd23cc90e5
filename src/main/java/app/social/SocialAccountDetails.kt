package app.social

/** A social account linked to the user's account, as the news server names it. */
class SocialAccountDetails(@JvmField val displayName: String?)
