/*
 * Empty interface; it declares no methods or constants.
 */
package app.media;

public interface SharedMarker {
}
