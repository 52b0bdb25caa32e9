package app.media;

import data.DataSource;

public final class SourceSupplierAdapter implements IndexedSourceProvider {

    public final DataSource.Factory sourceSupplier;

    public SourceSupplierAdapter(DataSource.Factory sourceSupplier) {
        this.sourceSupplier = sourceSupplier;
    }

    @Override  // app.media.IndexedSourceProvider
    public DataSource getSource(int index) {
        return sourceSupplier.createDataSource();
    }
}
