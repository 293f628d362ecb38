package com.norravia.sdkcall.tools.plugin.PayEvent;

import com.norravia.sdkcall.tools.entity.AuPaySuccessBean;
import com.norravia.sdkcall.tools.entity.PayCreateOrderParams;
import com.norravia.sdkcall.tools.entity.ProductBeans;
import com.norravia.sdkcall.tools.plugin.LoginEvents.PayPlugin;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;

/**
 * State of the purchase in progress: the SDK product id, the server order created for it and, for
 * au, the receipt the market returned.
 */
public class PayUtils {
    private static PayUtils instance = null;

    private String productId;
    private PayCreateOrderParams payCreateOrderParams;
    private AuPaySuccessBean auPaySuccessBean;

    private PayUtils() {
    }

    public static PayUtils getInstance() {
        if (instance == null) {
            instance = new PayUtils();
        }
        return instance;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPayCreateOrderParams(PayCreateOrderParams payCreateOrderParams) {
        this.payCreateOrderParams = payCreateOrderParams;
    }

    /**
     * The order id of the last order created, "" before any.
     */
    public String getPayOrderId() {
        if (payCreateOrderParams == null || payCreateOrderParams.getOrderId() == null) {
            return "";
        }
        return payCreateOrderParams.getOrderId();
    }

    /**
     * The server's product entry (price, currency) for the product being bought.
     */
    public ProductBeans.ProductsBean getPayProductBean() {
        return NorraViaUtils.getInstance().getAuProductbean(productId);
    }

    public AuPaySuccessBean getAuPaySuccessBean() {
        return auPaySuccessBean;
    }

    public void setAuPaySuccessBean(AuPaySuccessBean auPaySuccessBean) {
        this.auPaySuccessBean = auPaySuccessBean;
    }

    /**
     * Sets up the au market helper (PayPlugin.initAuBuy) before an au purchase.
     */
    public void setInitPayPlugin() {
        PayPlugin.getInstance().initAuBuy();
    }
}
