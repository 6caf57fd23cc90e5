/*
 * Tells the comments listener whether the editor adds a new comment or a reply.
 */
package com.evsanor.pressreader.android.reading.nativeflow.comments;

/** How a comment is added: a new one or a reply. */
public enum AddCommentViewFlow {
    Comment, Reply
}
