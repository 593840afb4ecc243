/*
 * Models an in-app product by SKU, feature and title string resource; Lombok generates its
 * getters, equals, hashCode and toString, and bindCheckBox labels a checkbox with the title.
 */
package co.galdafen.inapppayment.models;

import android.support.annotation.StringRes;
import android.widget.CheckBox;

import co.galdafen.inapppayment.ProductsManager;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class Product {
    private CheckBox checkBox;

    //Product ID
    @NonNull
    private String sku;

    //Galdafen feature
    @NonNull
    private ProductsManager.Feature feature;

    //String title ressource
    @StringRes
    @NonNull
    private int titleRes;

    public Product(@NonNull String sku, @NonNull ProductsManager.Feature feature, @NonNull int titleRes) {
        this.sku = sku;
        this.feature = feature;
        this.titleRes = titleRes;
    }

    /**
     * The stored checkbox also counts in Lombok's equals and hashCode, so binding one changes
     * equality; a null checkbox fails at setText.
     */
    public void bindCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
        this.checkBox.setText(this.titleRes);
    }
}
