/*
 * Builds two text copies of an administrative penalty decision from values sent by a React Native
 * call, and hands both to the main activity, which connects and prints them. doAction reads the
 * arguments with defaults, then picks the issuing unit, the ID label, fine or warning wording and
 * the review-body paragraph. It fills the placeholders of one string resource twice, once per
 * copy. checkBluetoothState reports whether Bluetooth is on and, if not, asks BluetoothUtil to
 * turn it on.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.MainActivity;
import com.zenmetix.cg.zjgzhcg.R;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.utils.BluetoothUtil;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 *  行政处罚决定书
 */
@RNPlugin(method="printerJycx")
public class PrintJycxPlugin extends BasePlugin<BaseRNActivity>{

	public PrintJycxPlugin(BaseRNActivity activity) {
		super(activity);
	}

	/**
	 * Every placeholder is filled with String.replace, which changes each occurrence and leaves
	 * the template unchanged if a placeholder is missing. The dispatch order matters: the unit, ID
	 * type, penalty kind and review wording are all settled before the footer and copy label are
	 * added.
	 */
	@Override
	protected void doAction(Map<String, Object> args, Callback callback) {
		String zfrId = args.get("zfrId").toString();
		String zfrName = "";
		String cfNo = "";
		String dsrPerson = "";
		String dsrId = "";
		String printDate = "";
		String cfAddress = "";
		String cfXw = "";
		String wfYj = "";
		String cfYj = "";
		String cfJe = "";
		String penaltyDecision = "";
		String reportCompany = "";
		int anyouType = 0;
		// With the default of 1, the party's number is labelled as an ID card unless the caller
		// passes another number.
		int cardType = 1; //1：身份证  其他：社会信用代码
		// Each field is read on its own: a missing or null text reads as "", and cardType and
		// anyouType keep their defaults unless a number is passed.
		try {
			// Only a Number changes cardType, and intValue truncates it (2.7 gives 2). A string
			// such as "1" fails the instanceof test and leaves the default.
			if (args.get("cardType") instanceof Number) {
				cardType = ((Number) args.get("cardType")).intValue();
			}
			// Objects.toString turns a missing or null value into "". The bytes come from the
			// platform charset and are decoded as UTF-8; Android's default charset is UTF-8, so
			// the text comes back unchanged.
			cfNo= new String(Objects.toString(args.get("cfNo"), "").getBytes(), "UTF-8");
			dsrPerson= new String(Objects.toString(args.get("dsrPerson"), "").getBytes(), "UTF-8");
			dsrId= new String(Objects.toString(args.get("dsrId"), "").getBytes(), "UTF-8");
			printDate= new String(Objects.toString(args.get("printDate"), "").getBytes(), "UTF-8");
			cfAddress= new String(Objects.toString(args.get("cfAddress"), "").getBytes(), "UTF-8");
			cfXw= new String(Objects.toString(args.get("cfXw"), "").getBytes(), "UTF-8");
			wfYj= new String(Objects.toString(args.get("wfYj"), "").getBytes(), "UTF-8");
			cfYj= new String(Objects.toString(args.get("cfYj"), "").getBytes(), "UTF-8");
			cfJe= new String(Objects.toString(args.get("cfJe"), "").getBytes(), "UTF-8");
			zfrName= new String(Objects.toString(args.get("zfrName"), "").getBytes(), "UTF-8");
			zfrId= new String(Objects.toString(args.get("zfrId"), "").getBytes(), "UTF-8");
			penaltyDecision= new String(Objects.toString(args.get("penaltyDecision"), "").getBytes(), "UTF-8");
			reportCompany= new String(Objects.toString(args.get("reportCompany"), "").getBytes(), "UTF-8");
			if (args.get("anyouType") instanceof Number) {
				anyouType = ((Number) args.get("anyouType")).intValue();
			}
		} catch (Exception e) {
			// 取值不会失败，UTF-8 编码总可用
		}
		// 选取打印内容
		if ("携带犬只外出未即时清除粪便".equals(cfXw)
				|| "未按照规定分类投放生活垃圾".equals(cfXw)) {
			// For these two offences, the passed reportCompany is replaced. The unit set here
			// appears in both the title and the seal line of both copies.
			reportCompany = "张家港市综合行政执法局";
		}
		
		// Only the value "033009" selects the paragraph naming both review bodies, and only for
		// offences other than the two matched above.
		String deptCode= LmmSharePreferencesUtil.getValue(activity.getApplication(), "deptCode");

		// 执罚人员和当事人打印的联数
		// 打印信息
		String con = activity.getResources().getString(R.string.JYCXContent)
				.replace("[标题1]", "              " + reportCompany)// 单位名称
				.replace("[标题2]", "           行  政  处  罚  决  定  书")// 标题
				.replace("[处罚编号]", "                            NO:" + cfNo)// 处罚编号
				;
		// Any value other than 1 (for example 0 or 2) labels dsrId as a social credit code.
		if(cardType==1){
			con = con.replace("[正文1]", "当事人：" + dsrPerson + "  身份证号码：" + dsrId);// 当事人 证件类型：身份证和社会信用代码
		}else{
			con = con.replace("[正文1]", "当事人：" + dsrPerson + "  社会信用代码：" + dsrId);// 当事人 证件类型：身份证和社会信用代码
		}
		
		
		
		// anyouType 0 gives fine wording. For example, a cfJe of "50" ends the paragraph with
		// "决定给予你(单位)50元罚款的行政处罚。" and adds the daily 3% surcharge line. Any other value gives
		// warning wording and empties [正文3].
		if(anyouType==0){
			con = con.replace("[正文2]",
					"   现查明，当事人于"
							+ printDate
							+ "在"
							+ cfAddress
							+ "进行"
							+ cfXw
							+ "的行为。该行为违反了"
							+ wfYj
							+ "的规定，"
							+ penaltyDecision
							+ "依据"
							+ cfYj
							+ "的规定，决定给予你(单位)"
							+ cfJe
							+ "元罚款的行政处罚。")// 处罚详情
					.replace(
							"[正文3]",
							"   逾期不缴纳罚款的，每日按罚款数额的3%加处罚款。");// 逾期不缴纳罚款的，每日按罚款数额的3%加处罚款。
		}else {
			con = con.replace("[正文2]",
					"   现查明，当事人于"
							+ printDate
							+ "在"
							+ cfAddress
							+ "进行"
							+ cfXw
							+ "的行为。该行为违反了"
							+ wfYj
							+ "的规定，"
							+ penaltyDecision
							+ "依据"
							+ cfYj
							+ "的规定，决定给予你(单位)警告的行政处罚")// 处罚详情
					.replace(
							"[正文3]",
							"");// 警告处罚无逾期加处罚款
		}
		
		// 不同罚则和部门，复议机关的表述不同
		if ("携带犬只外出未即时清除粪便".equals(cfXw)
				|| "未按照规定分类投放生活垃圾".equals(cfXw)) {
			// This paragraph, naming both review bodies, is reached in two ways: by either of the
			// two offences, or by dept code 033009.
			con = con.replace("[正文4]", "   如不服本决定者，可在接到本决定书之日起60日内向张家港市人民政府或苏州市城市管理综合行政执法局申请复议，也可在接到本决定书之日起6个月内向人民法院提起诉讼。逾期不申请复议，也不向人民法院起诉，又不履行本决定的，本机关将申请人民法院强制执行。复议或诉讼期间，本决定不停止执行。");
		} else {
			if(deptCode.equals("033009")){
				con = con.replace("[正文4]", "   如不服本决定者，可在接到本决定书之日起60日内向张家港市人民政府或苏州市城市管理综合行政执法局申请复议，也可在接到本决定书之日起6个月内向人民法院提起诉讼。逾期不申请复议，也不向人民法院起诉，又不履行本决定的，本机关将申请人民法院强制执行。复议或诉讼期间，本决定不停止执行。");
			}else{
				con = con.replace("[正文4]", "   如不服本决定者，可在接到本决定书之日起60日内向张家港市人民政府申请复议，也可在接到本决定书之日起6个月内向人民法院提起诉讼。逾期不申请复议，也不向人民法院起诉，又不履行本决定的，本机关将申请人民法院强制执行。复议或诉讼期间，本决定不停止执行。");
			}
		}
		
		// 当前日期
		String printDateForPrint = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
		// 在打印第一联（执罚部门存档）中的样式
		con = con.replace("[正文5]",
				"   执法人员：" + zfrName + " " + zfrId + "  处罚地点：" + cfAddress)// 行政处罚地点
				.replace("[监制]", "            " + reportCompany + "(印章)")// 盖章
				.replace(
						"[年月日]",
						"                              " + printDateForPrint)
				// 日期
				.replace(
						"[正文6]",
						"   执法人员已向我出示了执法证件，并告知我违法事实、处罚的理由、依据以及享有陈述申辩的权利。我对上述违法事实和处罚决定均无异议。")
				.replace("[当事人]", "当事人：")// 当事人
				.replace("[当事人日期]", "日期：      年      月      日")// 当事人日期
				.replace("[空白]", "          （第一联   执法部门存档）");// 空白
		// 第二联打印内容
		String con2 = activity.getResources().getString(R.string.JYCXContent)
				.replace("[标题1]", "              " + reportCompany)// 单位名称
				.replace("[标题2]", "           行  政  处  罚  决  定  书")// 标题
				.replace("[处罚编号]", "                            NO:" + cfNo)// 处罚编号
				;
		// The second copy repeats each choice from the same values, so both copies match. They
		// differ only in that [正文5] has no leading indent here, and in the copy label.
		if(cardType==1){
			con2 = con2.replace("[正文1]", "当事人：" + dsrPerson + "  身份证号码：" + dsrId);// 当事人 证件类型：身份证和社会信用代码
		}else{
			con2 = con2.replace("[正文1]", "当事人：" + dsrPerson + "  社会信用代码：" + dsrId);// 当事人 证件类型：身份证和社会信用代码
		}
		
		
		// The stamped date on both copies is today's date from printDateForPrint, while printDate
		// is the event date passed in by the caller.
		if(anyouType==0){
			con2 = con2.replace("[正文2]",
					"   现查明，当事人于"
							+ printDate
							+ "在"
							+ cfAddress
							+ "进行"
							+ cfXw
							+ "的行为。该行为违反了"
							+ wfYj
							+ "的规定，"
							+ penaltyDecision
							+ "依据"
							+ cfYj
							+ "的规定，决定给予你(单位)"
							+ cfJe
							+ "元罚款的行政处罚。")// 处罚详情
			        
					.replace(
							"[正文3]",
							"   逾期不缴纳罚款的，每日按罚款数额的3%加处罚款。");// 逾期不缴纳罚款的，每日按罚款数额的3%加处罚款。
		}else {
			con2 =  con2.replace("[正文2]",
					"   现查明，当事人于"
							+ printDate
							+ "在"
							+ cfAddress
							+ "进行"
							+ cfXw
							+ "的行为。该行为违反了"
							+ wfYj
							+ "的规定，"
							+ penaltyDecision
							+ "依据"
							+ cfYj
							+ "的规定，决定给予你(单位)警告的行政处罚")// 处罚详情
					.replace(
							"[正文3]",
							"");// 警告处罚无逾期加处罚款
		}

		// 不同罚则和部门，复议机关的表述不同
		if ("携带犬只外出未即时清除粪便".equals(cfXw)
				|| "未按照规定分类投放生活垃圾".equals(cfXw)) {
			// These branches must stay in step with the matching branches for the first copy, or
			// the two printed copies will disagree.
			con2 = con2.replace("[正文4]", "   如不服本决定者，可在接到本决定书之日起60日内向张家港市人民政府或苏州市城市管理综合行政执法局申请复议，也可在接到本决定书之日起6个月内向人民法院提起诉讼。逾期不申请复议，也不向人民法院起诉，又不履行本决定的，本机关将申请人民法院强制执行。复议或诉讼期间，本决定不停止执行。");
		} else {
			if(deptCode.equals("033009")){
				con2 = con2.replace("[正文4]", "   如不服本决定者，可在接到本决定书之日起60日内向张家港市人民政府或苏州市城市管理综合行政执法局申请复议，也可在接到本决定书之日起6个月内向人民法院提起诉讼。逾期不申请复议，也不向人民法院起诉，又不履行本决定的，本机关将申请人民法院强制执行。复议或诉讼期间，本决定不停止执行。");
			}else{
				con2 = con2.replace("[正文4]", "   如不服本决定者，可在接到本决定书之日起60日内向张家港市人民政府申请复议，也可在接到本决定书之日起6个月内向人民法院提起诉讼。逾期不申请复议，也不向人民法院起诉，又不履行本决定的，本机关将申请人民法院强制执行。复议或诉讼期间，本决定不停止执行。");
			}
		}
		// 在打印第二联 （当事人执收）中的样式
		con2 = con2
				.replace("[正文5]",
						"执法人员：" + zfrName + " " + zfrId + "  处罚地点："
								+ cfAddress)// 行政处罚地点
				.replace("[监制]", "            " + reportCompany + "(印章)")// 盖章
				.replace(
						"[年月日]",
						"                              " + printDateForPrint)
				// 日期
				.replace(
						"[正文6]",
						"   执法人员已向我出示了执法证件，并告知我违法事实、处罚的理由、依据以及享有陈述申辩的权利。我对上述违法事实和处罚决定均无异议。")
				.replace("[当事人]", "当事人：")// 当事人
				.replace("[当事人日期]", "日期：      年      月      日")// 当事人日期
				.replace("[空白]", "          （第二联   当事人执收）");// 空白
		
		((MainActivity) activity).connectAndPrint(con, con2);
	}
	
	/**
	 * 检查蓝牙的状态
	 */
	public boolean checkBluetoothState() {
		// If Bluetooth is already on, the result is true and nothing else happens.
		if (BluetoothUtil.isBluetoothOn()) {
			return true;
		} else {
			// Turning Bluetooth on is only requested here. The method returns false right away, so
			// a caller has to check again before printing.
			BluetoothUtil.openBluetooth(activity);
			return false;
		}
	}

}
