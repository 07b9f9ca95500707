package org.wellarel.html.doc;

/**
 * Defines the properties of particular HTML tags.
 */
public class ElementType {

  private String name;

  private boolean inline;

  private boolean raw;

  private boolean voidTag;

  private boolean preformatted;

  private boolean block;

  private boolean replaced;

  /**
   * Each flag is true only for the value 1. Any other number means false.
   */
  public ElementType(String name, int voidTag, int raw, int inline, int prf, int block, int replaced) {
    this.name = name;
    this.voidTag = voidTag==1;
    this.raw = raw==1;
    this.inline = inline==1;
    this.preformatted = prf==1;
    this.block = block==1;
    this.replaced = replaced==1;
  }

  /**
   * Returns the type of the named tag. Unknown tags are treated as inline.
   * @param tagName the tag name
   * @return element type for the given tag name.
   */
  public static ElementType forName(String tagName) {
    // Unknown tags are added to the shared table as inline, so later lookups of the same name
    // return the same instance.
    ElementType elemType = (ElementType) HtmlElements.tagsByName.get(tagName);
    if (elemType == null) {
      elemType = new ElementType(tagName, 0, 0, 1, 0, 0, 0);
      HtmlElements.tagsByName.put(tagName, elemType);
    }
    return elemType;
  }

  public String toString() {
    return name;
  }

  public boolean isVoid() {
    return voidTag;
  }

  public boolean isInline() {
    return inline;
  }

  public boolean isRaw() {
    return raw;
  }

  public boolean isPreformatted() {
    return preformatted;
  }

  public boolean isBlock() {
    return block;
  }

  public boolean isReplaced() {
    return replaced;
  }
}
