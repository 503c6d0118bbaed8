package app.res;

import com.dormelor.citytaxit.R;

// String resources, each named after its R entry.
public abstract class StringIds {
	public static int progress_title = R.string.progress_title;
	public static int progress_message = R.string.progress_message;
	public static int update_title = R.string.update_title;
	public static int update_message = R.string.update_message;
	public static int update_button = R.string.update_button;
	public static int invalid_id_message = R.string.invalid_id_message;
	public static int no_connection_message = R.string.no_connection_message;
	public static int permissions_title = R.string.permissions_title;
	public static int permissions_denied_message = R.string.permissions_denied_message;
	public static int accept = R.string.accept;
	public static int background_location_message = R.string.background_location_message;
	public static int background_location_button = R.string.background_location_button;
	public static int error_title = R.string.error_title;
	public static int login_error_message = R.string.login_error_message;
	public static int request_error_message = R.string.request_error_message;
	public static int login_rejected_message = R.string.login_rejected_message;
	public static int noticeTitle = R.string.noticeTitle;
	public static int registerSuccessMessage = R.string.registerSuccessMessage;
	public static int acceptLabel = R.string.acceptLabel;
	public static int progressTitle = R.string.progressTitle;
	public static int progressMessage = R.string.progressMessage;
	public static int updateMessage = R.string.updateMessage;
	public static int dismissLabel = R.string.dismissLabel;
	public static int updateLabel = R.string.updateLabel;
	public static int missingFieldsMessage = R.string.missingFieldsMessage;
	public static int noConnectionMessage = R.string.noConnectionMessage;
	public static int n5 = R.string.n5;
	public static int p4 = R.string.p4;
	public static int z1 = R.string.z1;
	public static int W3 = R.string.W3;
	public static int K3 = R.string.K3;
	public static int d5 = R.string.d5;
	public static int n1 = R.string.n1;
	public static int j1 = R.string.j1;
	public static int k = R.string.k;
	public static int c = R.string.c;
	public static int Y4 = R.string.Y4;
	public static int G3 = R.string.G3;
	public static int labelCode2 = R.string.labelCode2;
	public static int labelCode3 = R.string.labelCode3;
	public static int labelCode4 = R.string.labelCode4;
	public static int labelCode6 = R.string.labelCode6;
	public static int labelCode7 = R.string.labelCode7;
	public static int labelDefault = R.string.labelDefault;
	public static int notice_message = R.string.notice_message;
	public static int status_busy = R.string.status_busy;
	public static int status_free = R.string.status_free;
	public static int status_suspended = R.string.status_suspended;
	public static int status_no_balance = R.string.status_no_balance;
	// issue 9
	public static int m3 = R.string.m3;
	public static int id_label = R.string.id_label;
	public static int cost_label = R.string.cost_label;
	public static int status_label = R.string.status_label;
	public static int redeemed_at_label = R.string.redeemed_at_label;
	public static int shareCodeMessage = R.string.shareCodeMessage;
	public static int shareChooserTitle = R.string.shareChooserTitle;
}
