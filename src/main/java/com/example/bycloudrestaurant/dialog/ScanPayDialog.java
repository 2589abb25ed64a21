/*
 * Modal dialog that takes an amount and a scanned pay code, charges it through one of three
 * gateways picked by the stored PAYINTERFLAG setting ("0", "1" or "2"), and reports the outcome to
 * an IDialogListener as SURE or CANCEL. toPay validates the input and converts it to cents, Pay
 * runs the request on a worker thread, and the handler parses the raw reply on its own thread,
 * shows a toast, notifies the listener and dismisses. For flags "1" and "2", an accepted request
 * starts queryTimer, which polls payCheckStatus until it gets a non-blank answer or the dialog
 * closes. Before each request the bill number and amount are saved in shared preferences under a
 * per-method key. They are cleared once a result is handled, and while they match the current
 * amount the query button lets a later dialog look up that earlier payment.
 */
package com.example.bycloudrestaurant.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.bycloudrestaurant.R;
import com.example.bycloudrestaurant.application.ByCloundApplication;
import com.example.bycloudrestaurant.enu.IDialogEvent;
import com.example.bycloudrestaurant.enu.LePayType;
import com.example.bycloudrestaurant.enu.PayMethod;
import com.example.bycloudrestaurant.interf.IDialogListener;
import com.example.bycloudrestaurant.interf.IUi;
import com.example.bycloudrestaurant.sqb.BoYouPay;
import com.example.bycloudrestaurant.sqb.HttpProxy;
import com.example.bycloudrestaurant.sqb.LePos;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.MathUtils;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;
import com.example.bycloudrestaurant.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫码支付对话框
 */
public class ScanPayDialog extends BaseDialog implements IUi {


    // 内容控件
    TextView titleTv;
    /**
     * Shows the amount in yuan and stays editable; toPay reads the charge from this field, not
     * from the amount field.
     */
    EditText amountTv;
    EditText payCodeEt;
    Button queryBtn;

    // Model
    String billno;
    String title;
    private String payCode;
    IDialogListener listener;
    /**
     * toPay overwrites this with the cents total actually sent, so listener callbacks report the
     * edited amount.
     */
    long amount;//传入单位为分
    PayMethod paymethod;
    String paywaykey;
    /**
     * Bill number saved by an earlier Pay call under paywaykey; initView loads it, and a flag "0"
     * query looks it up.
     */
    String PREPAYORDERID;
    String payinterflag;//0表示收钱吧，1表示乐刷，2表示博友
    String terminalSn;//收钱吧终端sn
    String terminalKey;//收钱吧终端Key
    String storeid;
    String storeName;
    private LePos lp;
    private BoYouPay boYouPay;
    /**
     * Each new polling run cancels and replaces this Timer, because a cancelled java.util.Timer
     * throws IllegalStateException if it is scheduled again.
     */
    private Timer queryTimer = new Timer();

    final int AFTER_PAY= 10;  //支付宝或微信付款通知
    final int PAY_TYPE=11;    //支付返回值
    final int QUERY_TYPE=12;    //支付查询返回值

    /**
     * Shared-preference keys for a pending payment; the amount is stored under the same key plus
     * "_amt".
     */
    String ALI_PREPAYORDERID="alipay";//支付宝
    String WEXIN_PREPAYORDERID="wexin";//微信

    /**
     * Built with the Looper of the thread that constructs the dialog, so worker threads and timer
     * tasks hand their results here before touching views, the listener or dismiss.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==AFTER_PAY){
                String str = (String)msg.obj;
                // Flag "0": success is detected by finding "PAY_SUCCESS" anywhere in the raw
                // reply, before the reply is parsed.
                if("0".equals(payinterflag)){
                    if(str.indexOf("PAY_SUCCESS")!=-1){
                        // The "sn" under biz_response.data is passed to the listener as the
                        // transaction reference.
                        String snCode = ((JSONObject) JSON.parse(str)).getJSONObject("biz_response").getJSONObject("data").getString("sn");
                        showCustomToast("支付成功");
                        if(listener!=null){
                            listener.onSelect(getContext(),IDialogEvent.SURE,snCode,amount);
                        }
                        clearPayFlag();
                        ScanPayDialog.this.dismiss();
                    }else{
                        if(listener!=null){
                            listener.onSelect(getContext(), IDialogEvent.CANCEL, amount);
                        }
                        // When biz_response is missing, the toast falls back to asking for a
                        // correct pay code instead of a gateway error message.
                        JSONObject bizObj = ((JSONObject) JSON.parse(str)).getJSONObject("biz_response");
                        showCustomToast("支付失败,"+(bizObj!=null?bizObj.getString("error_message"):"请正确输入支付条码"));
                        clearPayFlag();
                        ScanPayDialog.this.dismiss();
                    }
                }else if("1".equals(payinterflag)){
                    LogUtils.v("---------------------得到的乐刷支付返回结果-------------:"+str);
                    JSONObject object = (JSONObject) JSON.parse(str);
                    // A null object means the request produced no parseable reply, for example
                    // when PayLeCode caught an exception and returned null; that case is reported
                    // as a network problem.
                    if(object!=null){
                        String code = payCodeEt.getText().toString().trim();
                        String resp_code = object.getString("resp_code");
                        if("0".equals(resp_code)){
                            String result_code = object.getString("result_code");
                            // resp_code "0" only means the request was answered; result_code "0"
                            // is also required before the payment is treated as accepted and
                            // polling starts.
                            if("0".equals(result_code)){
                                final String leshua_order_id = object.getString("leshua_order_id");
                                // Stops any earlier polling run so two runs never report the same
                                // bill twice.
                                queryTimer.cancel();
                                queryTimer = new Timer();
                                // First check after 100 ms, then every 1800 ms until a PAY_TYPE
                                // message cancels the timer or dismiss() does.
                                queryTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        String trade_no = "";
                                        try {
                                            // Dashes are stripped from the bill number here just
                                            // as in PayLeCode, so the status check uses the same
                                            // order id that was charged.
                                            trade_no = lp.payCheckStatus(billno.replace("-",""), "2");
                                            LogUtils.v("查询乐刷支付返回信息"+trade_no);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogUtils.i("报错: " + e.getMessage());
                                            DLLog.i("报错：", e.getMessage());

                                        }
                                        // A blank answer or a caught exception leaves trade_no
                                        // empty, so the timer simply tries again on its next tick.
                                        if(StringUtils.isNotBlank(trade_no)){
                                            Message msg = handler.obtainMessage();
                                            msg.what = PAY_TYPE;
                                            msg.arg1=1;
                                            msg.obj = leshua_order_id;
                                            handler.sendMessage(msg);
                                        }

                                    }
                                },100,1800);
                            }else{
                                String error_msg = object.getString("error_msg");

                                if(listener!=null){
                                    listener.onSelect(getContext(),IDialogEvent.CANCEL,amount);
                                }
                                clearPayFlag();
                                ScanPayDialog.this.dismiss();
                                showCustomToast(error_msg);
                            }

                        }else{
                            String resp_msg = object.getString("resp_msg");
                            if(listener!=null){
                                listener.onSelect(getContext(),IDialogEvent.CANCEL,amount);
                            }
                            showCustomToast(resp_msg);
                            clearPayFlag();
                            ScanPayDialog.this.dismiss();
                        }
                    }else{
                        if(listener!=null){
                            listener.onSelect(getContext(), IDialogEvent.CANCEL, amount);
                        }
                        clearPayFlag();
                        ScanPayDialog.this.dismiss();
                        showCustomToast("无网络，请调试网络后再试！");
                    }
                }else if("2".equals(payinterflag)){
                    LogUtils.v("---------------------得到的乐刷支付返回结果-------------:"+str);
                    JSONObject object = (JSONObject) JSON.parse(str);
                    if(object!=null){
                        String code = payCodeEt.getText().toString().trim();
                        String resp_code = object.getString("resp_code");
                        if("0".equals(resp_code)){
                            String result_code = object.getString("result_code");
                            if("0".equals(result_code)){
                                final String leshua_order_id = object.getString("leshua_order_id");
                                queryTimer.cancel();
                                queryTimer = new Timer();
                                queryTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        String trade_no = "";
                                        try {
                                            trade_no = boYouPay.payCheckStatus(billno.replace("-",""), "2");
                                            LogUtils.v("查询乐刷支付返回信息"+trade_no);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogUtils.i("报错: " + e.getMessage());
                                            DLLog.i("报错：", e.getMessage());

                                        }
                                        if(StringUtils.isNotBlank(trade_no)){
                                            Message msg = handler.obtainMessage();
                                            msg.what = PAY_TYPE;
                                            msg.arg1=1;
                                            msg.obj = leshua_order_id;
                                            handler.sendMessage(msg);
                                        }

                                    }
                                },100,1800);
                            }else{
                                String error_msg = object.getString("error_msg");

                                if(listener!=null){
                                    listener.onSelect(getContext(),IDialogEvent.CANCEL,amount);
                                }
                                clearPayFlag();
                                ScanPayDialog.this.dismiss();
                                showCustomToast(error_msg);
                            }

                        }else{
                            String resp_msg = object.getString("resp_msg");
                            if(listener!=null){
                                listener.onSelect(getContext(),IDialogEvent.CANCEL,amount);
                            }
                            showCustomToast(resp_msg);
                            clearPayFlag();
                            ScanPayDialog.this.dismiss();
                        }
                    }else{
                        if(listener!=null){
                            listener.onSelect(getContext(), IDialogEvent.CANCEL, amount);
                        }
                        clearPayFlag();
                        ScanPayDialog.this.dismiss();
                        showCustomToast("无网络，请调试网络后再试！");
                    }
                }
            }else if(msg.what==PAY_TYPE){
                // Ends polling before reporting, because another tick may already be queued.
                queryTimer.cancel();
                LogUtils.v("---------------执行完毕-------------");
                String leshua_order_id = (String)msg.obj;
                if(listener!=null){
                    // The order id taken from the first accepted reply is reported, not the
                    // status-check answer.
                    listener.onSelect(getContext(),IDialogEvent.SURE, leshua_order_id, amount);
                }
                showCustomToast("支付成功...");
                clearPayFlag();
                ScanPayDialog.this.dismiss();
            }else if(msg.what==QUERY_TYPE){
                String trade_no = (String)msg.obj;
                // Reached only from the query button, after a non-blank trade_no was found for the
                // saved bill.
                listener.onSelect(getContext(),IDialogEvent.SURE,trade_no,amount);
                clearPayFlag();
                ScanPayDialog.this.dismiss();
            }
            // Returning false lets Handler.handleMessage run afterwards; the callback has already
            // done all the work.
            return false;
        }
    });

    /**
     * Blanks both pending-payment keys so initView hides the query button next time.
     */
    private void clearPayFlag(){
        SharedPreferencesUtil.putString(paywaykey,"");
        SharedPreferencesUtil.putString(paywaykey+"_amt","");

    }

    /**
     * The amount must be given in cents; paymethod must not be null, because its value chooses the
     * pending-payment key.
     */
    public ScanPayDialog(Context context, String payCode, String title, String billno,long amount,
                         PayMethod paymethod,IDialogListener listener) {
        super(context);
        // The back key and touches outside the dialog do not close it; only the buttons and
        // payment results do.
        this.setCancelable(false);
        this.title = title;
        this.payCode = payCode;
        this.listener = listener;
        this.amount = amount;
        this.billno = billno;
        this.paymethod = paymethod;
        paywaykey="";
        // Methods other than WeChat and Alipay leave paywaykey empty, which hides the query button
        // in initView.
        if(paymethod.getValue()==PayMethod.微信.getValue()){
            paywaykey = WEXIN_PREPAYORDERID;
        }else if(paymethod.getValue()==PayMethod.支付宝.getValue()){
            paywaykey = ALI_PREPAYORDERID;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_scan_pay);
        // The gateway settings must be loaded before initView and the payment objects below, since
        // both depend on them.
        payinterflag =  SharedPreferencesUtil.getString("PAYINTERFLAG","");
        terminalSn =  SharedPreferencesUtil.getString("TERMINALSN","");
        terminalKey =  SharedPreferencesUtil.getString("TERMINALKEY","");
        storeName =  SharedPreferencesUtil.getString("STORENAME","");
        initView();
        initEvents();
        fillContent();
        // Built after the listeners are set up, but before any click can start the worker threads
        // that use them.
        lp = new LePos(terminalSn, terminalKey, "", "192.168.8.1");
        boYouPay = new BoYouPay(terminalSn, terminalKey, "", "192.168.8.1");
    }
    public void fillContent(){
        if(StringUtils.isNotBlank(title)){
            titleTv.setText(title);
        }
        if(amount>0){
            // Converts cents to yuan for display, for example 1234 becomes the two-decimal text of
            // 12.34.
            String money = MathUtils.getFormat2(new BigDecimal(amount).multiply(new BigDecimal(0.01)));
            amountTv.setText(money);
            amountTv.setHint(money);
            // Focus is requested after a 20 ms delay, once the dialog has been laid out, so the
            // next scan or typed input lands in the pay code field.
            payCodeEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payCodeEt.requestFocus();
                }
            },20);
        }
    }
    @Override
    public void initView() {
        titleTv = (TextView)findViewById(R.id.title_tv);
        amountTv = (EditText)findViewById(R.id.amount_tv);
        payCodeEt = (EditText)findViewById(R.id.code_et);
        queryBtn = (Button)findViewById(R.id.query_btn);
        // The query button stays visible only if the saved bill number is non-empty and the saved
        // amount string equals this dialog's amount, for example "1234" with amount 1234.
        if(StringUtils.isEmpty(paywaykey)){
            queryBtn.setVisibility(View.GONE);
        }else{
            PREPAYORDERID = SharedPreferencesUtil.getString(paywaykey,"");
            String _amount = SharedPreferencesUtil.getString(paywaykey+ "_amt","0");
            if(StringUtils.isEmpty(PREPAYORDERID)){
                queryBtn.setVisibility(View.GONE);
            }else if(!_amount.equals(amount+"")){
                queryBtn.setVisibility(View.GONE);
            }
        }
        // A pay code passed in by the caller is prefilled so it can be submitted right away.
        if(StringUtils.isNotBlank(payCode)){
            payCodeEt.setText(payCode);
        }
    }

    @Override
    public void initEvents() {
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query runs on a worker thread; a found record reaches the UI only through a
                // QUERY_TYPE message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String trade_no = "";
                        try {
                            // Flag "0" looks the payment up by the saved bill number, while flags
                            // "1" and "2" use this dialog's bill number without dashes.
                            if("0".equals(payinterflag)){
                                HttpProxy hp = new HttpProxy("https://api.shouqianba.com");
                                trade_no = hp.query(PREPAYORDERID);
                            }else if("1".equals(payinterflag)){
                                trade_no = lp.payCheckStatus(billno.replace("-",""), "2");
                            }else if("2".equals(payinterflag)){
                                trade_no = boYouPay.payCheckStatus(billno.replace("-",""), "2");
                            }
                        } catch (Exception e) {
                            // Not knowing is not "unpaid": the pay flag stays for another query.
                            showCustomToast("无网络，请调试网络后再试！");
                            return;
                        }
                        // An empty answer means no record was found, so the pending flag is
                        // dropped and the button will not appear again for this bill.
                        if (StringUtils.isEmpty(trade_no)) {
                            showCustomToast("未查询到支付记录");
                            clearPayFlag();
                        } else {
                            Message msg = Message.obtain();
                            msg.what = QUERY_TYPE;
                            msg.obj = trade_no;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });
        payCodeEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down clicks the confirm button, so a code entered followed by Enter
                // submits at once; the event is consumed so Enter does not reach the field.
                if(keyCode==KeyEvent.KEYCODE_ENTER&& event.getAction() == KeyEvent.ACTION_DOWN){
                    Button btn = (Button) findViewById(R.id.sure_btn);
                    btn.performClick();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener and without clearing the pending-payment
                // flag.
                ScanPayDialog.this.dismiss();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
            }
        });

    }



    private void toPay(){
        // Shadows the amount field: this is the edited yuan text, and it is rejected if it cannot
        // be parsed or is not above zero.
        String amount = amountTv.getText().toString();
        try {
            Double val = Double.parseDouble(amount);
            if (val<=0) {
                showCustomToast("请输入正确支付金额!");
                return;
            }
        }catch (Exception ex){
            showCustomToast("请输入正确支付金额!");
            return;
        }
        String code = payCodeEt.getText().toString().trim();
        // Rounding absorbs floating-point error: 0.29 times 100 is 28.999999999999996 as a double,
        // and Math.round turns it into 29 cents.
        double a = Double.valueOf(amount)*100;
        Double b = new Double(Math.round(a));
        int total = b.intValue();//传给服务器的参数为分
        if(StringUtils.isNotBlank(code)){
            if("0".equals(payinterflag) || "1".equals(payinterflag) || "2".equals(payinterflag)){
                // Set before the request so every later callback carries the cents total that was
                // sent.
                this.amount = total;//回调报的是实际收取的金额
                Pay(billno,total+"",paymethod.getValue(),code,"收钱吧付款", ByCloundApplication.getInstance().getCashier());
                showCustomDialog("支付中···");
            }else{
                showCustomToast("请去后台配置支付参数...");
            }
        }else{
            showCustomToast("请输入条码!");
        }
    }
    private void Pay(final String billno, final String total, final String payway, final String code, final String sub, final String operater){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bill and amount are saved before the request is sent, so if no result is
                // ever handled the query button can still find this payment later.
                SharedPreferencesUtil.putString(paywaykey,billno);
                SharedPreferencesUtil.putString(paywaykey+"_amt",total);
                if("0".equals(payinterflag)){
                    HttpProxy hp = new HttpProxy("https://api.shouqianba.com");
                    String result = hp.pay(terminalSn, billno, total, payway, code, sub, operater, terminalKey);
                    Message msg = Message.obtain();
                    msg.what = AFTER_PAY;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }else if("1".equals(payinterflag)){
                    String payLeCode = "";
                    // payway "1" charges as Alipay and "3" as WeChat; any other value leaves the
                    // reply empty, and the handler reports that as a network error.
                    if("1".equals(payway)){
                        payLeCode = PayLeCode(LePayType.支付宝.getValue(),billno,total,code);
                    }else if("3".equals(payway)){
                        payLeCode = PayLeCode(LePayType.微信.getValue(),billno,total,code);
                    }
                    Message msg = Message.obtain();
                    msg.what = AFTER_PAY;
                    msg.obj = payLeCode;
                    handler.sendMessage(msg);
                }else if("2".equals(payinterflag)){
                    String payLeCode = "";
                    if("1".equals(payway)){
                        payLeCode = PayBoYouCode(LePayType.支付宝.getValue(),billno,total,code);
                    }else if("3".equals(payway)){
                        payLeCode = PayBoYouCode(LePayType.微信.getValue(),billno,total,code);
                    }
                    Message msg = Message.obtain();
                    msg.what = AFTER_PAY;
                    msg.obj = payLeCode;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    public void initParams() {

    }

    /**
     * 乐刷--聚合支付
     */
    private String PayLeCode(String payType,String orderid,String amount,String Code) {
        try {
            // Dashes are removed from the bill number for this gateway; the polling code strips
            // them the same way so both use one order id.
            orderid=orderid.replace("-","");
            Map<String,String> payQr = lp.payAuthCode(payType,orderid,amount,Code);
            // The reply map is turned into JSON text so the handler can parse it the same way as a
            // flag "0" reply.
            String jsonString = JSON.toJSONString(payQr);
            return jsonString;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return null;
    }
    /**
     * 博友支付
     */
    private String PayBoYouCode(String payType,String orderid,String amount,String Code) {
        try {
            // Same conversion as PayLeCode; any exception is logged and null is returned, which
            // the handler treats as no network.
            orderid=orderid.replace("-","");
            Map<String,String> payQr = boYouPay.payAuthCode(payType,orderid,amount,Code);
            String jsonString = JSON.toJSONString(payQr);
            return jsonString;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return null;
    }
    @Override
    public void dismiss() {
        // The payment queries end with the dialog.
        queryTimer.cancel();
        // Hides the "支付中···" progress dialog opened by toPay.
        dismissCustomDialog();
        super.dismiss();
    }
}
