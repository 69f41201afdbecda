/*
 * Static helpers that turn a long price amount into a display string and classify product ids by
 * their case-insensitive suffix.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import com.obvanix.utils.LogUtils.PDLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GoogleBillingKit {

    /**
     * Divisor used by getDisPlayAmount, which scales the amount down by one million before
     * formatting.
     */
    private static double rate = 1000000;

    // sku以.ooap结尾的，表示是OOAP订单
    public static final String OOAP_SUBIX = ".ooap";

    /**
     * The result has at most two decimals and always uses '.' as the separator, so 1990000 gives
     * "1.99" and 5000000 gives "5". If formatting throws, the error is logged and "0" is returned.
     */
    public static String getDisPlayAmount(Long amount) {
        String res = "0";
        double amout_res = amount / rate;
        try {
            DecimalFormat df = new DecimalFormat("###.##");
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            // Overrides the separator from the default locale's symbols, so the output does not
            // change with device language.
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            res = df.format(amout_res);
        } catch (Exception e) {
            PDLog.e(e);
            PDLog.e("转换失败");
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 订单是否结尾是.sub
     */
    public static boolean isSubOrder(String product_id) {
        return product_id.toLowerCase().endsWith(".sub");
    }

    /**
     * The check is case-insensitive, so "gem.OOAP" matches. The suffix is the same value as
     * OOAP_SUBIX.
     */
    public static boolean isOOAPOrder(String product_id) {
        return product_id.toLowerCase().endsWith(".ooap");
    }
}
