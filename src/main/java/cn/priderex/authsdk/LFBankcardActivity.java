package cn.priderex.authsdk;

/**
 * The bank-card step, opened after the face compare when the server names "bankcardverify" as
 * the next step, with the extras "idcardname" and "idcardno".
 */
public class LFBankcardActivity extends TemplatedActivity {
}
