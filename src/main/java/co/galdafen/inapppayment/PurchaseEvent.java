/*
 * Event for the UI event bus announcing a completed purchase, carrying the bought SKU and an
 * optional message.
 */
package co.galdafen.inapppayment;

import com.pritato.sensorizer.eventbus.UIEvent;

public class PurchaseEvent implements UIEvent {

    protected String sku;
    private String message;

    public String getSku() {
        return sku;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public PurchaseEvent(String sku) {
        this.sku = sku;
    }

    @Override
    public Priority getPriority() {
        // Without a message the event is HIDDEN; with one, it shows briefly as TEMPORARY_SHORT.
        if (message == null) {
            return Priority.HIDDEN;
        }

        return Priority.TEMPORARY_SHORT;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getDescription() {
        return "";
    }
}
