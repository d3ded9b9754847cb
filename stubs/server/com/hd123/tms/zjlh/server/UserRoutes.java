/*
 * Stands in for the TMS back end, which can't be had here: the account, message, upload and basic
 * data services under /api/, and the connector-server posts under /connector-server/rest/.
 */
package com.hd123.tms.zjlh.server;

import static com.hd123.tms.zjlh.server.StandInServer.empty;
import static com.hd123.tms.zjlh.server.StandInServer.notFound;
import static com.hd123.tms.zjlh.server.StandInServer.ok;
import static com.hd123.tms.zjlh.server.StandInServer.refuse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hd123.tms.zjlh.constant.ConstValues;
import com.hd123.tms.zjlh.server.ServerData.Config;
import com.hd123.tms.zjlh.server.ServerData.Device;
import com.hd123.tms.zjlh.server.ServerData.Node;
import com.hd123.tms.zjlh.server.ServerData.Notice;
import com.hd123.tms.zjlh.server.ServerData.Org;
import com.hd123.tms.zjlh.server.ServerData.User;
import com.hd123.tms.zjlh.server.ServerData.Vehicle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserRoutes {

    static void register(StandInServer server) {
        ServerData data = server.data;

        server.route("POST", "/api/loginservice/login", r -> {
            User user = data.userByCode(r.f("loginId") == null ? "" : r.f("loginId"));
            if (user == null) return account(ConstValues.LOGIN_INEXISTENT, "用户不存在");
            if (!user.password.equals(r.f("passwd"))) return account(ConstValues.LOGIN_REJECTED, "密码错误");
            r.replyHeaders.put("Authorization", server.token(user));
            return account(ConstValues.LOGIN_ACCEPTED, "登录成功");
        });
        server.route("POST", "/api/loginservice/switch", r -> {
            User user = data.user(empty(r.q("userUuid")) ? r.who().get("userUuid") : r.q("userUuid"));
            if (user == null) return account(ConstValues.LOGIN_INEXISTENT, "用户不存在");
            if (!user.orgUuids.contains(r.q("orgUuid"))) return account(ConstValues.LOGIN_REJECTED, "用户不属于该组织");
            user.currentOrg = r.q("orgUuid");
            r.replyHeaders.put("Authorization", server.token(user));
            return account(ConstValues.LOGIN_ACCEPTED, "切换成功");
        });
        server.route("GET", "/api/loginservice/fetch", r -> {
            User user = data.user(r.q("userUuid"));
            List<Map<String, String>> infos = new ArrayList<>();
            for (String orgUuid : user == null ? new ArrayList<String>() : user.orgUuids) {
                Org org = data.org(orgUuid);
                Map<String, String> info = new LinkedHashMap<>();
                info.put("orgUuid", org.uuid);
                info.put("orgCode", org.code);
                info.put("orgName", org.name);
                info.put("orgType", org.type);
                infos.add(info);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("infos", infos);
            return reply;
        });
        server.route("POST", "/api/loginservice/modifypass/oldpasswd", r -> {
            User user = data.user(r.f("userId"));
            if (user == null) return refuse("用户不存在");
            if (!user.password.equals(r.f("oldPasswd"))) return refuse("原密码错误");
            if (empty(r.f("newPasswd"))) return refuse("新密码不能为空");
            user.password = r.f("newPasswd");
            return ok("修改密码成功");
        });

        server.route("POST", "/api/aliyunservice/bind", r -> {
            if (empty(r.q("userUuid")) || empty(r.q("deviceId"))) return refuse("缺少用户或设备");
            unbind(data, r.q("userUuid"), r.q("orgUuid"), r.q("deviceId"));
            Device device = new Device();
            device.userUuid = r.q("userUuid");
            device.orgUuid = r.q("orgUuid");
            device.deviceId = r.q("deviceId");
            data.devices.add(device);
            return ok("绑定成功");
        });
        server.route("POST", "/api/aliyunservice/unbind", r ->
                unbind(data, r.q("userUuid"), r.q("orgUuid"), r.q("deviceId")) ? ok("解绑成功") : refuse("设备未绑定"));
        server.route("GET", "/api/aliyunservice/query", r -> {
            List<Notice> mine = new ArrayList<>();
            if (server.ownCompany(r)) {
                for (Notice notice : data.notices) {
                    boolean toUser = notice.userUuid != null && notice.userUuid.equals(r.q("userUuid"));
                    boolean toOrg = notice.userUuid == null && notice.orgUuid != null && notice.orgUuid.equals(r.q("orgUuid"));
                    if (toUser || toOrg) mine.add(notice);
                }
            }
            mine.sort(Comparator.comparing((Notice n) -> n.createTime).reversed());
            return StandInServer.page(mine, r.qi("page", 0), r.qi("page_size", 0), "notices");
        });
        server.route("POST", "/api/aliyunservice/readnotice/{}", r -> {
            for (Notice notice : data.notices) {
                if (notice.uuid.equals(r.p(0))) {
                    notice.read = true;
                    return ok("已读");
                }
            }
            return refuse("消息不存在");
        });

        server.route("GET", "/api/uploadservice/fetch/newestversion", r -> data.appInfo);
        server.route("GET", "/api/uploadservice/download/apk", r -> ok(data.appInfo.appName));

        server.route("GET", "/api/storeservice/store/{}", r -> {
            Org store = data.org(r.p(0));
            if (store == null || !"STORE".equals(store.type)) throw notFound("门店不存在");
            return store;
        });
        server.route("GET", "/api/yyservice/point", r -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            for (Org org : data.orgs) {
                if (org.address != null && !empty(r.q("address")) && org.address.contains(r.q("address"))) {
                    Map<String, Object> location = new LinkedHashMap<>();
                    location.put("lat", org.latitude);
                    location.put("lng", org.longitude);
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("location", location);
                    reply.put("status", 0);
                    reply.put("message", "ok");
                    reply.put("result", result);
                    return reply;
                }
            }
            reply.put("status", 1);
            reply.put("message", "地址无法解析：" + r.q("address"));
            return reply;
        });
        server.route("GET", "/api/vehicleservice/vehicle/{}/getbynum", r -> {
            for (Vehicle vehicle : data.vehicles) {
                if (vehicle.vehicleNum.equals(r.p(0))
                        && (empty(r.q("upperUuid")) || r.q("upperUuid").equals(vehicle.carrierUuid))) {
                    return vehicle;
                }
            }
            throw notFound("车辆不存在");
        });
        server.route("GET", "/api/configservice/config/query", r -> {
            List<Config> configs = new ArrayList<>();
            for (Config config : data.configs) {
                if (server.ownCompany(r) && (empty(r.q("type")) || r.q("type").equals(config.type))) {
                    configs.add(config);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("configs", configs);
            return reply;
        });

        // connector-server: each post is kept; vehicles also join the vehicles the app looks up
        String[] registers = {"userservice/{}/full/carrier", "storeservice/{}/full",
                "userservice/{}/full/store", "wmsservice/{}/task/create", "orderimportservice/save",
                "vendorservice/save", "userservice/{}/full/vendor"};
        for (String path : registers) {
            server.route("POST", "/connector-server/rest/" + path, r -> {
                data.registered.add(new String[]{path, r.body});
                return ok("已保存");
            });
        }
        server.route("POST", "/connector-server/rest/vehicleservice/{}/vehicle/full", r -> {
            if (!r.p(0).equals(data.company.uuid)) return refuse("企业不存在");
            JsonObject post = r.body(JsonObject.class);
            int saved = 0;
            for (JsonElement element : post.getAsJsonArray("vehicles")) {
                JsonObject posted = element.getAsJsonObject();
                Org carrier = data.orgByCode(posted.get("carrierCode").getAsString());
                if (carrier == null) return refuse("承运商不存在：" + posted.get("carrierCode").getAsString());
                Vehicle vehicle = new Vehicle();
                vehicle.vehicleNum = posted.get("vehicleNum").getAsString();
                vehicle.carrierUuid = carrier.uuid;
                String typeCode = posted.get("vehicleTypeCode").getAsString();
                vehicle.vehicleType = new Node(null, typeCode, typeCode);
                for (Vehicle known : data.vehicles) {
                    if (typeCode.equals(known.vehicleType.code)) vehicle.vehicleType = known.vehicleType;
                }
                data.vehicles.removeIf(v -> v.vehicleNum.equals(vehicle.vehicleNum));
                data.vehicles.add(vehicle);
                saved++;
            }
            data.registered.add(new String[]{"vehicleservice/{}/vehicle/full", r.body});
            return ok("已保存" + saved + "辆车");
        });
    }

    private static Map<String, Object> account(int result, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("message", message);
        return reply;
    }

    private static boolean unbind(ServerData data, String userUuid, String orgUuid, String deviceId) {
        return data.devices.removeIf(d -> d.userUuid.equals(userUuid) && d.deviceId.equals(deviceId)
                && (d.orgUuid == null ? orgUuid == null : d.orgUuid.equals(orgUuid)));
    }
}
