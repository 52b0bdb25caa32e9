/*
 * Supplies an adapter of AZallaVioActivity.StarFilter entries and narrows a list of ZallaVio packs
 * to a LevelPackCategory; implementations decide both.
 */
package levels;

import android.widget.ArrayAdapter;

import com.brirelin.template.zallavio.AZallaVioActivity;
import com.brirelin.template.zallavio.storage.ZallaVio;

import java.util.List;

public interface IngamePromoConfig {

    ArrayAdapter<AZallaVioActivity.StarFilter> getCategoryAdapter();

    List<ZallaVio> filterLevelPacks(LevelPackCategory category, List<ZallaVio> packs);
}
