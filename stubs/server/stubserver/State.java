// Stand-in of the company backend (stubs/server): the state it keeps in memory, loaded from seed.json.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Field names are the app's entity field names wherever a record goes out as JSON. */
class State {

	static class Skill {
		String categoryId, skillLevel, skillYears, certificateUrl, keyWords = "";
	}

	static class Worker {
		String workerId, phone, password, token, userType = "0";
		String surname = "", givenName = "", gender = "", idNo = "", bankCode = "", bankNo = "", userSign = "",
				addressInfo = "", userHdpic = "";
		int evaluatePoint;
		List<Skill> skills = new ArrayList<Skill>();
		/** the chat account handed out by FsGetUcInfo ("w" + workerId), null until then */
		String ucPwd;
	}

	static class Com {
		String fileUrl, memo;
		int userType;
	}

	/** state: offered, refused, working (workerStatus 0 not departed, 1 departed, 2 paused), finished, photographed */
	static class Order {
		String orderNo, workerId, userId, state, workerStatus, type, planSum, priceMin, priceMax, shortName,
				paidDeposit, addressInfo, userAddressProvince, userAddressCity, userAddressDistrict, userAddressStreet,
				memo, modifyReason, contactName, contactTel, preorderTime, orderTime, categoryID;
		boolean paid, read;
		List<Com> comInfo = new ArrayList<Com>();
	}

	static class Msg {
		String msgID, workerId, msgTitle, msgContext, readFlg;
	}

	static class Account {
		String password, nickname;
	}

	static class ChatMsg {
		String from, to, text;
		long time;
		transient boolean fetched;
	}

	static class Version {
		String versionName, minVersionName, downloadUrl, descrip;
	}

	// seeded
	Map<String, String> trades, banks, ucInfo, oss, objects;
	List<Worker> workers;
	List<Order> orders;
	List<Msg> messages;
	Map<String, Account> chatAccounts;
	Version version;

	// filled while running
	transient Map<String, String> codes = new HashMap<String, String>();
	transient List<ChatMsg> chat = new ArrayList<ChatMsg>();
	transient List<String> feedback = new ArrayList<String>(), userLog = new ArrayList<String>();
	/** OSS objects by path: content type and bytes */
	transient Map<String, String> objectTypes = new HashMap<String, String>();
	transient Map<String, byte[]> objectData = new LinkedHashMap<String, byte[]>();

	Worker worker(String workerId) {
		for (Worker w : workers) {
			if (w.workerId.equals(workerId)) {
				return w;
			}
		}
		return null;
	}

	Worker byPhone(String phone) {
		for (Worker w : workers) {
			if (w.phone.equals(phone)) {
				return w;
			}
		}
		return null;
	}
}
