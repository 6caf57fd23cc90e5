/*
 * An ArticleBlock that also carries the outside image it was made from.
 */
package app.reader.shared.core.data.content;

/** A picture that links elsewhere: the cover made of an external image. */
public class ImageBlock extends ArticleBlock {
    public ArticleImage image;
}
