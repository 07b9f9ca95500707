package org.wellarel.html.util;

/**
 * A visual effect a form control may be given (FormControlElement.applyEffect).
 */
public interface Effect {
}
