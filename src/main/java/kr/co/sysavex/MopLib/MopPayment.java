/*
 * Runs a phone micropayment flow as an abstract Activity: caller inputs are normalised into
 * fixed-width static MopConfig fields, packed into encrypted request messages, sent over a
 * SocketClient, and the fixed-width replies are parsed back into MopConfig. The public entry
 * points (checkMop, sendPayMop and its wrappers, sendMopPay, sendPaymentMop) set the shared fields
 * and pick the test or live host before calling a send_13xx method, so those fields must be filled
 * before any send method runs. Outcomes reach the subclass through onPaymentSuccessMop and
 * onPaymentFailMop, and stay readable through the getters. The payView and dialog methods build
 * their screens in code and hand this activity to listener and text-watcher objects. onCreate must
 * run first, because it sets context and creates the SMS receiver and filter that later calls use.
 */
package kr.co.sysavex.MopLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Properties;

/**
 * Subclasses supply only the two result callbacks. All request and reply data lives in static
 * MopConfig fields, so two instances running at once overwrite each other's state.
 */
public abstract class MopPayment extends Activity {

	/**
	 * Called only with "0000" as resultCode and the transaction id parsed from the last reply.
	 */
	protected abstract void onPaymentSuccessMop(String resultCode, String tid);	
	
	/**
	 * Receives the failing code, which can be an empty string when the reply could not be parsed,
	 * plus the last 100-character message read from the server.
	 */
	protected abstract void onPaymentFailMop(String resultCode, String resultMsg);
	
	/**
	 * Replaced on every request: each send_13xx except send_1300 builds and closes its own
	 * instance, while send_1300 uses whatever connection its caller already opened.
	 */
	SocketClient connection;
	
	ProgressDialog progressDialog;
	
	/**
	 * Set to this in onCreate and used to register the SMS receiver and to show the progress
	 * dialog, so both fail if used before onCreate.
	 */
	Context context;

	/**
	 * Created by payView1 (6-digit front) or payView2 (7-digit back only). payView2 never touches
	 * juminFrontField, so that field keeps whatever a previous payView1 left there.
	 */
	EditText juminFrontField;
	EditText juminBackField;
	CheckBox agreeCheckBox;
	
	/**
	 * Created in onCreate. sendPayMop registers it only for jobs 1 and 2, and unregisters it in
	 * that method only on a failed reply.
	 */
	SmsReceiver smsReceiver;
	
	IntentFilter smsFilter;
	
	/**
	 * Recorded just before the delayed result check is scheduled, giving a reference point for how
	 * long the payment has been running.
	 */
	long startTime;

	/**
	 * Built when the activity object is constructed, so it binds to that thread's looper and holds
	 * a reference to this activity.
	 */
	Handler handler = new PaymentMessageHandler(this);
	
	// 휴대폰번호 + 이통사 조회
	public String send_1300() {
		// The plaintext is the 16-character padded phone number followed by the carrier name,
		// encrypted with the appId bytes as key. The connection must already be connected, which
		// checkMop does before calling this.
		String message = CryptoUtil.encrypt(MopConfig.phoneNumber+MopConfig.mnoName, MopConfig.appId.getBytes());
		
		// The message id is idPrefix plus "00". Every other request uses the same prefix with its
		// own two-digit suffix.
		connection.sendMessage(MopConfig.idPrefix+"00", MopConfig.appId, message);

		PacketBuffer pb = connection.receiveMessage();

		String returnCode = "";
		// Reply layout: 4-character code, 100-character message, then 16 characters that are
		// skipped. If a read throws, returnCode stays at what was read so far, so a reply too
		// short for the code yields "".
		try {
			returnCode = pb.readString(4);
		
			MopConfig.resultMsg = pb.readString(100);

			pb.readString(16);
		} catch (Exception e1) {
		}
		return returnCode;
	}

	// 휴대폰소액결제 (수동)
	public String send_1310() {
		// 센터 연결
		connection = new SocketClient();
		// Each request uses a fresh connection to the host chosen by the caller's test flag.
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);
		
		// 난수 생성
		int t = new SecureRandom().nextInt(1000000000);
		// nextInt(1000000000) gives 0 to 999,999,999, at most 9 digits, padded on the right to 10
		// characters. For example, 12345 becomes "12345" followed by five spaces.
		String num = SocketClient.padRight(t + "", 10,
				" ");

		// The fields are simply concatenated, so order and width define the message. Callers pad
		// phone to 16, amount to 8, product name and customer name to 30, description to 40 and
		// each extra to 32. mnoName is not padded here. extraCode carries the manually entered
		// verification code.
		String rsltData = num + MopConfig.phoneNumber+ MopConfig.mnoName+MopConfig.amount+
				MopConfig.extraCode + MopConfig.productName + MopConfig.description
				+ MopConfig.customerName + MopConfig.extra1 + MopConfig.extra2 + MopConfig.extra3;

		String message = CryptoUtil.encrypt(rsltData, MopConfig.appId.getBytes());

		connection.sendMessage(MopConfig.idPrefix+"10", MopConfig.appId, message);

		PacketBuffer pb = connection.receiveMessage();

		// The reply is already held in pb, so the socket is closed before parsing.
		connection.close();

		String returnCode = "";
		try {
			// Reply layout shared by send_1310 through send_1340: 10-character key, 4-character
			// code, 100-character message, 16 and 8 skipped characters, then a 15-character
			// transaction id. If a read fails midway, the later MopConfig fields keep their values
			// from an earlier reply.
			MopConfig.key = pb.readString(10);

			returnCode = pb.readString(4);

			MopConfig.resultMsg = pb.readString(100);

			pb.readString(16);

			pb.readString(8);

			MopConfig.trxId = pb.readString(15);
		} catch (Exception e1) {
		}
		return returnCode;
	}

	// 휴대폰소액결제 (자동인증)
	public String send_1320() {
		// 센터 연결
		connection = new SocketClient();
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);
		
		// 난수 생성
		int t = new SecureRandom().nextInt(1000000000);
		String num = SocketClient.padRight(t + "", 10,
				" ");

		// Same layout as send_1310, except authMode and phoneFlag take the place of extraCode.
		String rsltData = num + MopConfig.phoneNumber + MopConfig.mnoName + MopConfig.amount + MopConfig.authMode +
		MopConfig.phoneFlag + MopConfig.productName + MopConfig.description + MopConfig.customerName + MopConfig.extra1
				+ MopConfig.extra2 + MopConfig.extra3;

		String message = CryptoUtil.encrypt(rsltData, MopConfig.appId.getBytes());

		// Sent with suffix "20". sendPayMop uses this request for both job 2 and job 3.
		connection.sendMessage(MopConfig.idPrefix+"20", MopConfig.appId, message);

		PacketBuffer pb = connection.receiveMessage();

		connection.close();

		String returnCode = "";
		try {
			MopConfig.key = pb.readString(10);

			returnCode = pb.readString(4);

			MopConfig.resultMsg = pb.readString(100);

			pb.readString(16);

			pb.readString(8);

			MopConfig.trxId = pb.readString(15);
		} catch (Exception e1) {
		}
		return returnCode;
	}

	// 휴대폰소액결제 (인증+승인)
	public String send_1330(String mode, String certNo, String cancelFlag) {
		// 센터 연결
		connection = new SocketClient();
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);

		// The certification number is right-padded to 10 characters. A longer value is passed
		// through by padRight unchanged only if SocketClient does so, which is not shown here.
		String cert = SocketClient.padRight(certNo, 10, " ");
		
		// There is no random prefix here. The message is mode, padded phone, carrier, amount,
		// cert, cancelFlag, description and customerName, all read from fields that an earlier
		// entry point must have filled.
		String rsltData = mode + MopConfig.phoneNumber + MopConfig.mnoName + MopConfig.amount + cert + cancelFlag +
		MopConfig.description + MopConfig.customerName;

		String message = CryptoUtil.encrypt(rsltData, MopConfig.appId.getBytes());

		connection.sendMessage(MopConfig.idPrefix+"30", MopConfig.appId, message);

		PacketBuffer pb = connection.receiveMessage();

		connection.close();

		String returnCode = "";
		try {
			MopConfig.key = pb.readString(10);

			returnCode = pb.readString(4);

			MopConfig.resultMsg = pb.readString(100);

			pb.readString(16);

			pb.readString(8);

			MopConfig.trxId = pb.readString(15);
		} catch (Exception e1) {
		}
		return returnCode;
	}

	// 휴대폰소액결제 (인증+승인, 인증모드와 번호 확인 포함)
	public String send_1335(String mode, String certNo, String cancelFlag) {
		// 센터 연결
		connection = new SocketClient();
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);

		String cert = SocketClient.padRight(certNo, 10, " "); // 인증완료번호(10)
		// Same as send_1330, but authMode and phoneFlag are inserted after cancelFlag, so a caller
		// must set those two fields first, as sendMopPay does.
		String rsltData = mode + MopConfig.phoneNumber + MopConfig.mnoName + MopConfig.amount + cert + cancelFlag + MopConfig.authMode +
		MopConfig.phoneFlag + MopConfig.description + MopConfig.customerName;
		
		String message = CryptoUtil.encrypt(rsltData, MopConfig.appId.getBytes());
		
		connection.sendMessage(MopConfig.idPrefix+"35", MopConfig.appId, message);

		PacketBuffer pb = connection.receiveMessage();

		connection.close();

		String returnCode = "";
		try {
			MopConfig.key = pb.readString(10);

			returnCode = pb.readString(4);

			MopConfig.resultMsg = pb.readString(100);

			pb.readString(16);

			pb.readString(8);

			MopConfig.trxId = pb.readString(15);
		} catch (Exception e1) {
		}
		return returnCode;
	}

	// 휴대폰소액결제 (승인전문)
	public String send_1340(String mode, String cancelFlag) {
		// 센터 연결
		connection = new SocketClient();
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);

		// Only mode and cancelFlag are sent. sendMopPay uses this as the second attempt when
		// send_1335 does not return "0000".
		String rsltData = mode + cancelFlag;
		String message = CryptoUtil.encrypt(rsltData, MopConfig.appId.getBytes());
		connection.sendMessage(MopConfig.idPrefix+"40", MopConfig.appId, message);

		PacketBuffer pb = connection.receiveMessage();

		connection.close();
		
		String returnCode = "";
		try {
			MopConfig.key = pb.readString(10);

			returnCode = pb.readString(4);

			MopConfig.resultMsg = pb.readString(100);

			pb.readString(16);

			pb.readString(8);

			MopConfig.trxId = pb.readString(15);
		} catch (Exception e1) {
		}
		
		return returnCode;
	}
	
	/**
	 * These getters read the static fields written by the most recent reply parse, whichever
	 * instance or request produced it.
	 */
	public String getTrxId() {
		return MopConfig.trxId;
	}

	public String getKey() {
		return MopConfig.key;
	}

	public String getResultMsg() {
		return MopConfig.resultMsg;
	}

	// 휴대폰번호 조회 결과 확인 (0000, 9200 이외는 실패 처리)
	public String checkMop(String appId, String phoneNumber, String mnoName, boolean test) {
		// Padding to 16 matches the width every request expects for the phone number.
		MopConfig.phoneNumber = SocketClient.padRight(phoneNumber, 16, " ");
		MopConfig.mnoName = mnoName;
		MopConfig.appId = appId;

		// The test flag picks both the host and MopConfig.live. The port is shared, so only the
		// host differs between test and live.
		if (test) {
			MopConfig.currentHost = MopConfig.testHost;
			MopConfig.live = false;
		} else {
			MopConfig.currentHost = MopConfig.liveHost;
			MopConfig.live = true;
		}

		// send_1300 does not connect on its own, so the connection is opened here and closed after
		// the reply.
		connection = new SocketClient();
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);

		String resCode = send_1300();

		connection.close();

		// Both "0000" and "9200" count as non-failures and are simply returned. Anything else,
		// including "" from an unparsable reply, is stored in failCode and triggers
		// onPaymentFailMop on the calling thread.
		if (!resCode.equals("0000") && !resCode.equals("9200")) {
			MopConfig.failCode = resCode;
			onPaymentFailMop(MopConfig.failCode, MopConfig.resultMsg);
		}
		return resCode;
	}

	// 주민등록번호 오류 dialog
	public void juminError(String msg, int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		// type selects which listener handles the confirm button.
		if (type == 1) {
			builder.setPositiveButton("확인", new JuminErrorClickListener(this));
		} else if (type == 2) {
			builder.setPositiveButton("확인", new JuminErrorClickListener2(this));
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the full entry screen: a logo with a summary of product, amount and phone, two masked
	 * numeric fields for the 6 and 7 ID digits, a billing notice, a terms link with an agree
	 * checkbox, and an inquiry line.
	 */
	public RelativeLayout payView1() {
		RelativeLayout r1 = new RelativeLayout(this);
		r1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout l1 = new LinearLayout(this);
		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setGravity(Gravity.LEFT);
		l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout lfrst = new LinearLayout(this);
		lfrst.setOrientation(LinearLayout.HORIZONTAL);
		lfrst.setGravity(Gravity.LEFT);
		lfrst.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		ImageView b1 = new ImageView(this);
		// The image is loaded from a classpath resource packaged with the library, not from
		// Android resources.
		Drawable d1=Drawable.createFromStream(this.getClass().getResourceAsStream("/mop_res/logo.png"), "logo");
		b1.setPadding(10, 3, 10, 0);
		b1.setImageDrawable(d1);
		lfrst.addView(b1);

		String moblPhn = null;
		
		// phoneNumber is padded to 16, so trim gives the real digit count. Ten digits are split
		// 3-3-4 ("0101234567" becomes "010-123-4567"). Any other length is split 3-4-4
		// ("01023456789" becomes "010-2345-6789").
		if(MopConfig.phoneNumber.trim().length() == 10){
			moblPhn = MopConfig.phoneNumber.substring(0, 3)+"-"+
					MopConfig.phoneNumber.substring(3, 6)+"-"+
					MopConfig.phoneNumber.substring(6, 10);

		} else{
			moblPhn = MopConfig.phoneNumber.substring(0, 3)+"-"+
					MopConfig.phoneNumber.substring(3, 7)+"-"+
					MopConfig.phoneNumber.substring(7, 11);

		}
		// amount is stored padded to 8 characters. It is trimmed, parsed as a Double and grouped,
		// so "15000" plus three spaces becomes "15,000". A non-numeric amount throws
		// NumberFormatException here.
		String tmpStr = MopConfig.amount.trim();
		
		DecimalFormat df = new DecimalFormat("#,##0");
     	Double nume = new Double(tmpStr);        
		tmpStr  = df.format(nume);
		
		String str = "\u25B6 상품명 : "+MopConfig.productName+"\n"+
		"\u25B6 금액 : "+tmpStr+"원\n"+
		"\u25B6 휴대폰 번호 : "+moblPhn;
		TextView t1 = new TextView(this);
		t1.setText(str);
		t1.setWidth(340);
		t1.setTextSize(15);
		t1.setTextColor(Color.WHITE);
		t1.setPadding(10, 0, 10, 0);
		lfrst.addView(t1);
		
		l1.addView(lfrst);
		
		LinearLayout l2 = new LinearLayout(this);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l2.setGravity(Gravity.LEFT);
		l2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		TextView t2 = new TextView(this);
		t2.setText("\u25B6 주민등록번호 :");
		t2.setWidth(200);
		t2.setTextSize(15);
		t2.setTextColor(Color.WHITE);
		t2.setPadding(10, 0, 10, 0);
		l2.addView(t2);
	
		// One 100x55 params object is shared by both ID fields.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100, 55);
		juminFrontField = new EditText(this);
		juminFrontField.setInputType(InputType.TYPE_CLASS_NUMBER);
		juminFrontField.setGravity(Gravity.LEFT);
		juminFrontField.setLayoutParams(param);
		juminFrontField.setPadding(10, 10, 10, 10);
		juminFrontField.setSingleLine();
		InputFilter[] filterArray = new InputFilter[1];
		// Caps input at 6 characters, and the password transformation masks what is typed.
		filterArray[0] = new InputFilter.LengthFilter(6);
		juminFrontField.setFilters(filterArray);
		PasswordTransformationMethod pp = new PasswordTransformationMethod();
		juminFrontField.setTransformationMethod(pp);
		l2.addView(juminFrontField);
		
		TextView t3 = new TextView(this);
		t3.setText("-");
		t3.setWidth(30);
		t3.setTextSize(20);
		t3.setTextColor(Color.WHITE);
		t3.setPadding(10, 0, 10, 0);
		l2.addView(t3);
		
		juminBackField = new EditText(this);
		juminBackField.setInputType(InputType.TYPE_CLASS_NUMBER);
		juminBackField.setGravity(Gravity.LEFT);
		juminBackField.setLayoutParams(param);
		juminBackField.setPadding(10, 10, 10, 10);
		juminBackField.setSingleLine();
		InputFilter[] filterArray2 = new InputFilter[1];
		// The back part is capped at 7 characters.
		filterArray2[0] = new InputFilter.LengthFilter(7);
		juminBackField.setFilters(filterArray2);
		PasswordTransformationMethod pp2 = new PasswordTransformationMethod();
		juminBackField.setTransformationMethod(pp2);
		l2.addView(juminBackField);		
		
		// The watchers receive the activity so they can act on the fields it holds.
		juminFrontField.addTextChangedListener(new JuminFrontTextWatcher(this));
		
		juminBackField.addTextChangedListener(new JuminBackTextWatcher(this));
	
		l1.addView(l2);
		
		TextView t7 = new TextView(this);
		t7.setText("주민등록번호 입력후 확인버튼을 누르시면 휴대폰 소액결제로 청구됩니다");
		t7.setWidth(440);
		t7.setTextSize(13);
		t7.setTextColor(Color.WHITE);
		t7.setPadding(10, 0, 10, 0);
		l1.addView(t7);
		
		LinearLayout lagee = new LinearLayout(this);
		lagee.setOrientation(LinearLayout.HORIZONTAL);
		lagee.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A negative top margin pulls the terms row up against the notice text.
		lp.setMargins(0, -15, 0, 0);
		lagee.setLayoutParams(lp);
		
		TextView t8 = new TextView(this);
		t8.setText(Html.fromHtml("<font color=\"#FFFF44\" style=\"background:000000\"><a href=\"http://test.payments.example/terms.html\">약관보기</a></font>"));
		// LinkMovementMethod makes the HTML anchor clickable.
		t8.setMovementMethod(LinkMovementMethod.getInstance());
		t8.setWidth(120);
		t8.setTextSize(15);
		t8.setTextColor(Color.WHITE);
		t8.setPadding(10, 0, 10, 0);
		lagee.addView(t8);
		
		agreeCheckBox = new CheckBox(this);
		agreeCheckBox.setText("약관동의");
		agreeCheckBox.setWidth(180);
		agreeCheckBox.setTextSize(15);
		agreeCheckBox.setPadding(52, 0, 5, 0);
		lagee.addView(agreeCheckBox);
		
		l1.addView(lagee);
		
		LinearLayout lquest = new LinearLayout(this);
		lquest.setOrientation(LinearLayout.HORIZONTAL);
		lquest.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp2.setMargins(0, -15, 0, 0);
		lquest.setLayoutParams(lp2);
		
		TextView t9 = new TextView(this);
		t9.setText("※ 문의전화 : 1600-0000");
		t9.setWidth(440);
		t9.setTextSize(13);
		t9.setTextColor(Color.LTGRAY);
		t9.setPadding(10, 0, 10, 0);
		lquest.addView(t9);
		
		l1.addView(lquest);
		
		r1.addView(l1);	

		return r1;
	}

	/**
	 * Same header as payView1, but with only the masked 7-digit field, which is wider and has a
	 * hint, its own watcher, and no terms row.
	 */
	public RelativeLayout payView2() {
		RelativeLayout r1 = new RelativeLayout(this);
		r1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout l1 = new LinearLayout(this);
		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setGravity(Gravity.LEFT);
		l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout lfrst = new LinearLayout(this);
		lfrst.setOrientation(LinearLayout.HORIZONTAL);
		lfrst.setGravity(Gravity.LEFT);
		lfrst.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		ImageView b1 = new ImageView(this);
		Drawable d1=Drawable.createFromStream(this.getClass().getResourceAsStream("/mop_res/logo.png"), "logo");
		b1.setPadding(10, 3, 10, 0);
		b1.setImageDrawable(d1);
		lfrst.addView(b1);


		String moblPhn = null;
		
		if(MopConfig.phoneNumber.trim().length() == 10){
			moblPhn = MopConfig.phoneNumber.substring(0, 3)+"-"+
					MopConfig.phoneNumber.substring(3, 6)+"-"+
					MopConfig.phoneNumber.substring(6, 10);
		} else{
			moblPhn = MopConfig.phoneNumber.substring(0, 3)+"-"+
					MopConfig.phoneNumber.substring(3, 7)+"-"+
					MopConfig.phoneNumber.substring(7, 11);
		}
		
		String tmpStr = MopConfig.amount.trim();
		
		DecimalFormat df = new DecimalFormat("#,##0");
     	Double nume = new Double(tmpStr);        
		tmpStr  = df.format(nume);
		
		String str = "\u25B6 상품명 : "+MopConfig.productName+"\n"+
		"\u25B6 금액 : "+tmpStr+"원\n"+
		"\u25B6 휴대폰 번호 : "+moblPhn;
		TextView t1 = new TextView(this);
		t1.setText(str);
		t1.setWidth(340);
		t1.setTextSize(15);
		t1.setTextColor(Color.WHITE);
		t1.setPadding(10, 0, 10, 0);
		lfrst.addView(t1);
		
		l1.addView(lfrst);
		
		LinearLayout l2 = new LinearLayout(this);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l2.setGravity(Gravity.LEFT);
		l2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		TextView t2 = new TextView(this);
		t2.setText("\u25B6 주민등록번호 :");
		t2.setWidth(200);
		t2.setTextSize(15);
		t2.setTextColor(Color.WHITE);
		t2.setPadding(10, 0, 10, 0);
		l2.addView(t2);
	
		// The field is 150 wide instead of 100 because it is the only input on the row.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(150, 55);
		juminBackField = new EditText(this);
		juminBackField.setInputType(InputType.TYPE_CLASS_NUMBER);
		juminBackField.setGravity(Gravity.LEFT);
		juminBackField.setLayoutParams(param);
		juminBackField.setHint("뒤 7자리");
		juminBackField.setTextSize(15);
		juminBackField.setPadding(10, 10, 10, 10);
		juminBackField.setSingleLine();
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(7);
		juminBackField.setFilters(filterArray);
		PasswordTransformationMethod pp = new PasswordTransformationMethod();
		juminBackField.setTransformationMethod(pp);
		l2.addView(juminBackField);
		
		juminBackField.addTextChangedListener(new JuminBackTextWatcher2(this));
	
		l1.addView(l2);
		
		TextView t7 = new TextView(this);
		t7.setText("주민등록번호 입력후 확인버튼을 누르시면 휴대폰 소액결제로 청구됩니다");
		t7.setWidth(440);
		t7.setTextSize(13);
		t7.setTextColor(Color.WHITE);
		t7.setPadding(10, 0, 10, 0);
		l1.addView(t7);
		
		TextView t9 = new TextView(this);
		t9.setText("※ 문의전화 : 1600-0000");
		t9.setWidth(440);
		t9.setTextSize(13);
		t9.setTextColor(Color.LTGRAY);
		t9.setPadding(10, 0, 10, 0);
		l1.addView(t9);			
		
		r1.addView(l1);	

		return r1;
	}

	// 결제확인 dialog
	public RelativeLayout payView3() {
		RelativeLayout r1 = new RelativeLayout(this);
		r1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout l1 = new LinearLayout(this);
		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setGravity(Gravity.LEFT);
		l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		ImageView b1 = new ImageView(this);
		Drawable d1=Drawable.createFromStream(this.getClass().getResourceAsStream("/mop_res/mcash.png"), "mcash");
		b1.setImageDrawable(d1);
		l1.addView(b1);
		
		String tmpStr = MopConfig.amount.trim();
		
		DecimalFormat df = new DecimalFormat("#,##0");
     	Double nume = new Double(tmpStr);        
		tmpStr  = df.format(nume);
		
		String str = tmpStr+"원  결제 완료되었습니다. 해당금액은 익월 휴대폰 요금에" +
				" 합산 청구됩니다. 감사합니다.";
		TextView t1 = new TextView(this);
		t1.setText(str);
		t1.setWidth(500);
		t1.setTextSize(15);
		t1.setPadding(10, 10, 10, 10);
		l1.addView(t1);
		
		r1.addView(l1);	
		
		return r1;
	}
	
	// mop.properties 에서 appId 읽기
	public void readProperties() {
		// Loads appId from a classpath properties file. A missing resource gives a null stream,
		// and the resulting exception is swallowed, leaving appId unchanged. A file without the
		// key sets appId to null.
		try {
			InputStream inputStream = this.getClass().getResourceAsStream("/mop_res/mop.properties");
			Properties properties = new Properties();
			
			properties.load(inputStream);
			inputStream.close();
			
			MopConfig.appId = properties.getProperty("appId");
			
		} catch(Exception e) {
			
		}
	}
	
	// 휴대폰소액결제 (인증+승인)
	public String sendMopAuth(String appId,
			String phoneNumber, String mnoName, String amount, String gubunCode, String productName, 
			String disctMemo, String customerNm,String extra1, String extra2, String extra3, boolean test){
		
		String resCode = "";
		
		// Job 3 means phoneFlag "N" and an empty extraCode. sendPayMop then sends the same request
		// as job 2 but skips SMS receiver registration and the delayed check.
		String job = "3";

		resCode =  sendPayMop(Integer.parseInt(job), appId, phoneNumber, mnoName, amount, 
				 gubunCode, "N", "", productName, disctMemo, customerNm, extra1, extra2, extra3, test );
		
		return resCode;
	}
	

	// 인증+승인 (실패시 승인전문 재요청)
	public String sendMopPay(String appId, String phoneNumber,String  mnoName, String amount, String description,
			String customerName, String gubun, String certNo, String cancelFlag, String mode, boolean test) {

		// The description is cut by character count, while customerName is measured by
		// SocketClient.byteLength, so multibyte names are sized in bytes.
		MopConfig.amount = SocketClient.padRight(amount,
				8, " ");
		if (description.length() > 40) {
			MopConfig.description = description.substring(0,
					40);
		} else {
			MopConfig.description = SocketClient
					.padRight(description, 40, " ");
		}
		if (SocketClient.byteLength(customerName) > 30) {
			MopConfig.customerName = SocketClient.truncateOrPad(customerName, 30);

		} else {
			MopConfig.customerName = SocketClient.padRight(customerName, 30, " ");
		}
		MopConfig.phoneNumber = SocketClient.padRight(phoneNumber, 16, " ");
		MopConfig.mnoName = mnoName;
		MopConfig.appId = appId;
		MopConfig.authMode = mode;
		// phoneFlag is forced to "N" because send_1335 sends it together with authMode.
		MopConfig.phoneFlag ="N";

		if (test) {
			MopConfig.currentHost = MopConfig.testHost;
			MopConfig.live = false;
		} else {
			MopConfig.currentHost = MopConfig.liveHost;
			MopConfig.live = true;
		}

		// This connection is closed right away, since send_1335 and send_1340 each open their own.
		connection = new SocketClient();
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);
		// send_1335 and send_1340 open a connection of their own
		connection.close();

		// 결제 결과코드(정상:0000)
		String pay_rsltCode = send_1335(gubun, certNo, cancelFlag);

		if (pay_rsltCode.equals("0000")) {
			onPaymentSuccessMop(pay_rsltCode, MopConfig.trxId);
			connection.close();
		} else {
			pay_rsltCode = send_1340(gubun, cancelFlag);

			if (pay_rsltCode.equals("0000")) {
				onPaymentSuccessMop(pay_rsltCode, MopConfig.trxId);
			} else {
				MopConfig.failCode = pay_rsltCode;
				onPaymentFailMop(MopConfig.failCode, MopConfig.resultMsg);
			}

			connection.close();
		}	

		// Returns the code of the last request sent, either send_1335's "0000" or send_1340's
		// result.
		return pay_rsltCode;
	}
	
	// 결제요청 (job 1: 수동, 2: 자동인증, 3: 인증+승인)
	public String sendPayMop(int job, String appId, String phoneNumber,
			String mnoName, String amount, String gubun, String phoneFlag, String extraCode,
			String productName, String description,
			String customerName, String extra1, String extra2, String extra3, boolean test) {
		
		String resCode = "";
		// pending is reset at the start of every payment.
		MopConfig.pending = false;
		MopConfig.amount = SocketClient.padRight(amount, 8, " ");
		// Product name, customer name and extras are sized by SocketClient.byteLength, so
		// multibyte text is truncated or padded to byte widths of 30 and 32, unlike description,
		// which is cut at 40 characters.
		if (SocketClient.byteLength(productName) > 30) {
			MopConfig.productName = SocketClient.truncateOrPad(productName, 30);
		} else {
			MopConfig.productName = SocketClient.padRight(productName, 30, " ");
		}
		
		if (description.length() > 40) {
			MopConfig.description = description.substring(0, 40);
		} else {
			MopConfig.description = SocketClient.padRight(description, 40, " ");
		}
		
		if (SocketClient.byteLength(customerName) > 30) {
			MopConfig.customerName = SocketClient.truncateOrPad(customerName, 30);

		} else {
			MopConfig.customerName = SocketClient.padRight(customerName, 30, " ");
		}
		
		if (SocketClient.byteLength(extra1) > 32) {
			MopConfig.extra1 = SocketClient.truncateOrPad(extra1, 32);

		} else {
			MopConfig.extra1 = SocketClient.padRight(extra1, 32, " ");
		}
		
		if (SocketClient.byteLength(extra2) > 32) {
			MopConfig.extra2 = SocketClient.truncateOrPad(extra2, 32);

		} else {
			MopConfig.extra2 = SocketClient.padRight(extra2, 32, " ");
		}
		
		if (SocketClient.byteLength(extra3) > 32) {
			MopConfig.extra3 = SocketClient.truncateOrPad(extra3, 32);

		} else {
			MopConfig.extra3 = SocketClient.padRight(extra3, 32, " ");
		}
		
		MopConfig.phoneNumber = SocketClient.padRight(phoneNumber, 16, " ");
		MopConfig.mnoName = mnoName;
		MopConfig.appId = appId;
		MopConfig.phoneFlag = phoneFlag;
		MopConfig.authMode = gubun;
		// Only send_1310 (job 1) sends extraCode, where it holds the manual verification code.
		MopConfig.extraCode = extraCode; //수동일경우 인증키.

		if (test) {
			MopConfig.currentHost = MopConfig.testHost;
			MopConfig.live = false;
		} else {
			MopConfig.currentHost = MopConfig.liveHost;
			MopConfig.live = true;
		}
		
		// The SMS receiver is registered only for jobs 1 and 2. This needs context, smsReceiver
		// and smsFilter from onCreate.
		if(job !=3){
			this.context.registerReceiver(smsReceiver, smsFilter);
		}
		
		connection = new SocketClient();
		connection.connect(MopConfig.currentHost, MopConfig.currentPort);
		// send_1310 and send_1320 open a connection of their own
		connection.close();
		
		// Jobs 2 and 3 send the same request. Any other job value leaves resCode as "", which
		// falls into the failure branch.
		if (job == 1) {
			resCode = send_1310();
		} else if (job == 2) {
			resCode = send_1320();
		} else if (job == 3) {
			resCode = send_1320();
		}
		
		// On failure the callback fires and the receiver registered above is removed. Job 3 never
		// registered one, so it is skipped.
		if (!resCode.equals("0000")) {
			MopConfig.failCode = resCode;			
			onPaymentFailMop(MopConfig.failCode, MopConfig.resultMsg);
			if(job !=3){
				this.context.unregisterReceiver(smsReceiver);
			}
		} else if(job == 3){
			connection.close();
		}else{
			// On success for jobs 1 and 2, the result check is scheduled instead of returning at
			// once.
			startTime = System.currentTimeMillis();// 결제 타임
			
			// 결과 확인을 2.5초 뒤에 시작
			Looper.prepare();
			// The check runs on this thread's new looper 2.5 seconds after the successful request.
			new Handler().postDelayed(new RelayCheckRunnable(this), 2500L);

			Looper.loop();
			connection.close();
		}
		
		return resCode;
	}
	
	// 휴대폰소액결제 (자동인증)
	public String sendPayMopA(String appId,
			String phoneNumber, String mnoName, String amount, String gubunCode,
			String productName, String disctMemo, String customerNm,
			String extra1, String extra2, String extra3,boolean test) {
		
		String resCode = "";
        String gubun2 = "";
        String gubun3 = "";
        // Job 2 uses phoneFlag "Y" and an empty extraCode. gubunCode becomes authMode in
        // sendPayMop.
        String job = "2";
        gubun2 = "Y";
		
        resCode = sendPayMop(Integer.parseInt(job), appId, phoneNumber,
        		mnoName, amount, gubunCode, gubun2, gubun3, 
        		productName, disctMemo, customerNm,extra1,extra2,extra3, test);
        
        return resCode;
	}
	
	
	// 휴대폰소액결제 (수동)
		public String sendPayMopB(String appId,
				String phoneNumber, String mnoName, String amount, String verifyCode,
				String productName, String disctMemo, String customerNm,
				String extra1, String extra2, String extra3,boolean test) {
			
			String resCode = "";
	        String gubun2 = "";
	        String gubun3 = "";
	        // Job 1 leaves authMode and phoneFlag empty and passes verifyCode as extraCode, which
	        // only send_1310 sends.
	        String job = "1";
	        
	        resCode = sendPayMop(Integer.parseInt(job), appId, phoneNumber,
	        		mnoName, amount, gubun2, gubun3, verifyCode, 
	        		productName, disctMemo, customerNm,extra1,extra2,extra3, test);
	        
	        return resCode;
		}
		
		public void showAlertDialog(String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setCancelable(false);
			// The confirm button is handled by FailClickListener, which is given this activity.
			builder.setPositiveButton("확인", new FailClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		// 전화번호 가져오기 (없으면 01000000000)
		public String getKorPhoneNumber() {
			TelephonyManager mTelephonyMgr = null; 
			
			mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

			// A null number or one shorter than 3 characters falls back to a fixed number with
			// phoneFlag "N". A usable number sets phoneFlag "Y".
			String number = mTelephonyMgr.getLine1Number();
			
			if(number == null || number.length() < 3) {
				MopConfig.phoneFlag = "N";
				number = "01000000000";
			} else {
				String first = number.substring(0,2);
				
				MopConfig.phoneFlag = "Y";
				
				// A number not starting with "01" loses its first 2 characters, or 3 when it
				// starts with "+", and gets a leading "0". For example, "+121012345678" becomes
				// "01012345678".
				if(!first.equals("01")){
					String plus = number.substring(0,1);
					int len = 2;
					
					if(plus.equals("+")){
						len = 3;
					}
					
					String last = number.substring(len, number.length());
					number = "0"+last;
				}
			}
			
			return number;
		}
		
		// 이통사 가져오기
		public String getMnoName() {
			TelephonyManager mTelephonyMgr = null; 
			
			mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			
			String mnoCode = null;
			
			try{
				// The SIM operator code is matched against fixed lists and mapped to one of three
				// carrier names. An unlisted code, or any exception such as trim on a null
				// operator string, yields null.
				mnoCode = mTelephonyMgr.getSimOperator().trim();
					
				if(mnoCode.equals("45005") || mnoCode.equals("45003")){
					mnoCode = "SKT";
				} else if(mnoCode.equals("45008") || mnoCode.equals("45002") || mnoCode.equals("45004")){
					mnoCode = "KTF";
				} else if(mnoCode.equals("45006") || mnoCode.equals("450006")){
					mnoCode = "LGT";
				} else {
					mnoCode = null;
				}
			}catch(Exception e) {
				mnoCode = null;
			}
			
			return mnoCode;
		}
			
	
	// 결제 팝업 (로딩 표시 후 별도 스레드에서 진행)
	public void sendPaymentMop(String productName, String amount,
	String appId, String description, String extra1, String extra2, String extra3, boolean test){
		
		// 전화번호, 이통사 정보 획득
	       if(Build.MODEL.equals("sdk")) {
	          MopConfig.phoneNumber = "01023456789     ";
	          MopConfig.mnoName = "SKT";
	          MopConfig.phoneFlag = "Y";
	       } else {
	          MopConfig.phoneNumber = SocketClient.padRight(getKorPhoneNumber(), 16, " ");
	          MopConfig.mnoName = getMnoName();
	       }
		MopConfig.pending = false;
		MopConfig.amount = SocketClient.padRight(amount, 8, " ");
		// Here product name and extras are cut by character count, unlike sendPayMop, which
		// measures bytes.
		if (productName.length() > 30) {
			MopConfig.productName = productName.substring(0, 30);
		} else {
			MopConfig.productName = SocketClient.padRight(productName, 30, " ");
		}
		if (description.length() > 40) {
			MopConfig.description = description.substring(0, 40);
		} else {
			MopConfig.description = SocketClient.padRight(description, 40, " ");
		}

		if (extra1.length() > 32) {
			MopConfig.extra1 = extra1.substring(0, 32);
		} else {
			MopConfig.extra1 = SocketClient.padRight(extra1, 32, " ");
		}
		
		if (extra2.length() > 32) {
			MopConfig.extra2 = extra2.substring(0, 32);
		} else {
			MopConfig.extra2 = SocketClient.padRight(extra2, 32, " ");
		}
		
		if (extra3.length() > 32) {
			MopConfig.extra3 = extra3.substring(0, 32);
		} else {
			MopConfig.extra3 = SocketClient.padRight(extra3, 32, " ");
		}
		
		MopConfig.appId = appId;
		
		if (test) {
			MopConfig.currentHost = MopConfig.testHost;
			MopConfig.live = false;
		} else {
			MopConfig.currentHost = MopConfig.liveHost;
			MopConfig.live = true;
		}

		// progress dialog 생성
		progressDialog = ProgressDialog.show(context, "", "로딩중...", true);
				
		// The payment itself continues on a new worker thread, which keeps the socket work off the
		// UI thread and gives sendPayMop a thread where it may create a looper.
		new Thread(new PaymentStartRunnable(this)).start();
	}


	public void sendPaymentMop(String productName, String amount,
			String appId, String description, boolean test) {		
		// Empty extras become 32 spaces each through the padding above.
		sendPaymentMop(productName, amount, appId, description, "", "", "", test);
	}
	
	
	
	// 주민등록번호 입력 dialog (앞/뒤자리)
	public void sendPay() {
		// Shows payView1 as a non-cancelable dialog, with separate listeners for confirm and
		// cancel.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(payView1());
		alert.setCancelable(false);
		alert.setPositiveButton("확인", new JuminConfirmClickListener(this));
		alert.setNegativeButton("취소", new CancelClickListener(this));
		AlertDialog alt = alert.create();
		alt.show();
	}

	// 주민등록번호 입력 dialog (뒤자리)
	public void sendPay2() {
		// Shows the back-digits-only view with listeners different from sendPay's.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(payView2());
		alert.setCancelable(false);
		alert.setPositiveButton("확인", new PhoneConfirmClickListener(this));
		alert.setNegativeButton("취소", new CancelClickListener2(this));
		AlertDialog alt = alert.create();
		alt.show();
	}

	// 결제금액 결과 dialog
	public void payResult() {
		// Shows the completion view. SuccessClickListener handles its only button.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("결제완료");
		alert.setView(payView3());
		alert.setCancelable(false);
		alert.setPositiveButton("확인", new SuccessClickListener(this));
		AlertDialog alt = alert.create();
		alt.show();
	}
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Later calls rely on these three fields, so every flow must start after onCreate.
        context = this;
        // The filter matches the platform's incoming-SMS broadcast action that the receiver
        // registers for.
        smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver = new SmsReceiver();
		MopConfig.pending = false;
    }
}
