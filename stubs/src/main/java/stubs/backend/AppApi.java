// Stand-in backend for the app's servers (not the real server): the app_gateway/app/... group (areas, ads,
// recharge switch), and the package the update stand-in downloads.
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppApi {
	private AppApi() {
	}

	static void register() {
		BackendServer.route("/app_gateway/app/update_areas", AppApi::updateAreas);
		BackendServer.route("/app_gateway/app/app_adv", AppApi::ads);
		BackendServer.route("/app_gateway/app/is_pay_cost", AppApi::isPayCost);
		BackendServer.route("/app_gateway/app/update.apk", AppApi::updatePackage);
	}

	/** The newest package of the app: the file of system property backend.apk, by default the build's package. */
	static Object updatePackage(Request req) throws IOException {
		return new BackendServer.Raw("application/vnd.android.package-archive",
				Files.readAllBytes(Paths.get(System.getProperty("backend.apk", "target/resources.ap_"))));
	}

	/** version = the client's area version: the same as ours gives an empty area_list, anything else all areas. */
	static Object updateAreas(Request req) {
		BackendState s = BackendServer.state();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("version", s.areaVersion);
		data.put("area_list", s.areaVersion.equals(req.get("version")) ? new ArrayList<JSONObject>() : s.places);
		return data;
	}

	/** type = ad slot (1 splash, 2 home banner, 3 store); no type gives every ad. */
	static Object ads(Request req) {
		int type = req.getInt("type", 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject ad : BackendServer.state().ads) {
			if (type == 0 || ad.getIntValue("type") == type) {
				list.add(ad);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("adv_list", list);
		return data;
	}

	/** Whether the bill-payment (生活缴费) service is open; the app only looks at success or failure. */
	static Object isPayCost(Request req) {
		BackendState s = BackendServer.state();
		if (!s.payCostOpen) {
			throw new ApiError(s.payCostClosedDesc);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("is_pay_cost", "1");
		return data;
	}
}
