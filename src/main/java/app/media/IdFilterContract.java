/*
 * Interface with no methods whose shared DEFAULT instance is an AllowedIdFilter.
 */
package app.media;

public interface IdFilterContract {
    IdFilterContract DEFAULT = new AllowedIdFilter();
}
