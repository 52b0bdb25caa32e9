/*
 * Adapts a DataSource.Factory to IndexedSourceProvider. Each getSource call creates a new data
 * source from the factory, whatever index is passed.
 */
package app.media;

import data.DataSource;

public final class SourceSupplierAdapter implements IndexedSourceProvider {

    public final DataSource.Factory dataSourceFactory;

    public SourceSupplierAdapter(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public DataSource getSource(int index) {
        return dataSourceFactory.createDataSource();
    }
}
