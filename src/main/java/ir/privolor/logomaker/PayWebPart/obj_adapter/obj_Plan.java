/*
 * Plain mutable data holder: public int and String fields, including a price kept as a String,
 * plus a nested obj_discount reference, with no methods.
 */
package ir.privolor.logomaker.PayWebPart.obj_adapter;

public class obj_Plan {

    public int p_id;
    public String p_pkg_name;
    public String p_name;
    public String p_sku;
    public String p_type;
    public String p_description;
    public String p_price;
    public String p_expire_period;
    public int p_active;
    public String p_details;
    public String p_created_at;
    public String p_updated_at;
    public String p_img_url;

    public obj_discount discount;

}
