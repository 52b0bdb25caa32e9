package app.placeholder;

public final class ConfigHolder {

    public ConfigHolder(
            int googleAppIdId,
            int starterNameId,
            int starterPackageId) {
        // The arguments are not stored.
    }

}
