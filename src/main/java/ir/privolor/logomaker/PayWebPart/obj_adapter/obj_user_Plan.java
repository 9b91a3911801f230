/*
 * Plain mutable data holder of public int and String fields with a nested obj_Plan reference,
 * which in turn carries an obj_discount, so one object reaches all three.
 */
package ir.privolor.logomaker.PayWebPart.obj_adapter;

public class obj_user_Plan {

    public int cp_id;
    public int cp_customer_id;
    public String cp_pkg_name;
    public int cp_plan_id;
    public String cp_plan_type;
    public String cp_ref_id;
    public String cp_trans_id;
    public String cp_start_time;
    public String cp_end_time;
    public int cp_active;
    public String cp_created_date;
    public String cp_updated_date;

    public obj_Plan plan;
}
