/*
 * Maps layout resource ids and layout tag strings to the generated binding classes, and binding
 * variable ids to their names. Each of the six layouts appears in both switches: by resource id in
 * getDataBinder and by a "layout/<name>_0" tag in getLayoutId. Adding a layout means adding a case
 * to each switch.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;
    public DataBinderMapper() {
    }
    /**
     * Returns whatever the matching class's static bind(view, bindingComponent) produces. Any
     * layout id outside the six cases falls through to null, so callers must handle null for views
     * not inflated from these layouts.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch(layoutId) {
            case com.zxzq.mhdcx.R.layout.pb_activity_my_eligibility:
                return com.galrero.pbmobile.databinding.PbActivityMyEligibilityBinding.bind(view, bindingComponent);
            case com.zxzq.mhdcx.R.layout.pb_eligibility_inadequecy_inform_dialog:
                return com.galrero.pbmobile.databinding.PbEligibilityInadequecyInformDialogBinding.bind(view, bindingComponent);
            case com.zxzq.mhdcx.R.layout.pb_eligibility_normal_prompt_dialog:
                return com.galrero.pbmobile.databinding.PbEligibilityNormalPromptDialogBinding.bind(view, bindingComponent);
            case com.zxzq.mhdcx.R.layout.pb_eligibility_risk_prompt_dialog:
                return com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding.bind(view, bindingComponent);
            case com.zxzq.mhdcx.R.layout.pb_personal_info:
                return com.galrero.pbmobile.databinding.PbPersonalInfoBinding.bind(view, bindingComponent);
            case com.zxzq.mhdcx.R.layout.pb_personal_info_verify_name_id:
                return com.galrero.pbmobile.databinding.PbPersonalInfoVerifyNameIdBinding.bind(view, bindingComponent);
        }
        return null;
    }
    /**
     * No layout here has a case for several root views, so every call returns null whatever views
     * are passed.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }
    /**
     * Returns 0 both for a null tag and for any tag not listed. The null check has to come first,
     * because a switch on a null String throws NullPointerException. For example,
     * "layout/pb_activity_my_eligibility_0" yields R.layout.pb_activity_my_eligibility, while the
     * same name without the "_0" suffix yields 0.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch(tag) {
            case "layout/pb_personal_info_0": {
                return com.zxzq.mhdcx.R.layout.pb_personal_info;
            }
            case "layout/pb_activity_my_eligibility_0": {
                return com.zxzq.mhdcx.R.layout.pb_activity_my_eligibility;
            }
            case "layout/pb_eligibility_normal_prompt_dialog_0": {
                return com.zxzq.mhdcx.R.layout.pb_eligibility_normal_prompt_dialog;
            }
            case "layout/pb_eligibility_risk_prompt_dialog_0": {
                return com.zxzq.mhdcx.R.layout.pb_eligibility_risk_prompt_dialog;
            }
            case "layout/pb_eligibility_inadequecy_inform_dialog_0": {
                return com.zxzq.mhdcx.R.layout.pb_eligibility_inadequecy_inform_dialog;
            }
            case "layout/pb_personal_info_verify_name_id_0": {
                return com.zxzq.mhdcx.R.layout.pb_personal_info_verify_name_id;
            }
        }
        return 0;
    }
    /**
     * Ids 0 to 13 follow the same order as InnerBrLookup.sKeys, so the two must be changed together;
     * any other id yields null.
     */
    String convertBrIdToString(int variableId) {
        // The names are case-sensitive and distinct: variableId 1 gives "Presenter" and 8 gives
        // "presenter", so the two are separate variables.
        switch(variableId) {
            case 0: return "_all";
            case 1: return "Presenter";
            case 2: return "content";
            case 3: return "dialogContent";
            case 4: return "dialogHandler";
            case 5: return "idcardinfo";
            case 6: return "img_src";
            case 7: return "isEditable";
            case 8: return "presenter";
            case 9: return "testBtn";
            case 10: return "testDeadline";
            case 11: return "testHint";
            case 12: return "testResult";
            case 13: return "userinfo";
        }
        return null;
    }
    /**
     * Index i of this array equals the name returned by convertBrIdToString(int) for variableId i, e.g. index 8 is
     * "presenter".
     */
    private static class InnerBrLookup {
        /**
         * Holds fourteen names, so the valid indexes are 0 to 13, the same range
         * convertBrIdToString answers for.
         */
        static String[] sKeys = new String[]{
            "_all"
            ,"Presenter"
            ,"content"
            ,"dialogContent"
            ,"dialogHandler"
            ,"idcardinfo"
            ,"img_src"
            ,"isEditable"
            ,"presenter"
            ,"testBtn"
            ,"testDeadline"
            ,"testHint"
            ,"testResult"
            ,"userinfo"};
    }
}
