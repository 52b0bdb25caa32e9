/*
 * Hands out a DataSource for a given integer index.
 */
package app.media;

import data.DataSource;

public interface IndexedSourceProvider {
    DataSource getSource(int i);
}
