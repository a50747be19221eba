/*
 * Holds the keys and method names of the Bundles sent to the store's billing service and read
 * back, along with the enums for its answers. The order of ResponseCode's constants is the
 * numbering the store sends, because valueOf maps a number to a constant by ordinal.
 */
package jp.co.vellato.android.mangafucamera.marketbilling;

/**
 * Names and codes of the requests to the store's billing service and of its answers.
 */
public class Consts {

    /**
     * Each constant's ordinal is its number in an answer; reordering or inserting constants
     * changes what every code means.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_ERROR;

        /**
         * The code that the store sends as a number; one out of range is RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index) {
            // For example, 1 gives RESULT_USER_CANCELED, while -1 (a missing code) and 3 both give
            // RESULT_ERROR.
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED
    }

    /** The store's billing service. */
    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    // Keys and values of a request.
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String METHOD_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String METHOD_RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    // Keys of an answer.
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    /** The product ids that the store holds as bought, in the answer to a restore. */
    public static final String BILLING_RESPONSE_PURCHASED_ITEMS = "PURCHASED_ITEMS";
}
