/*
 * Stands in for the TMS back end, which can't be had here: the delivery task, handover, report
 * and delivery notice services under /task/ and /task/alcntcservice/.
 */
package com.hd123.tms.zjlh.server;

import static com.hd123.tms.zjlh.server.StandInServer.args;
import static com.hd123.tms.zjlh.server.StandInServer.empty;
import static com.hd123.tms.zjlh.server.StandInServer.notFound;
import static com.hd123.tms.zjlh.server.StandInServer.ok;
import static com.hd123.tms.zjlh.server.StandInServer.refuse;

import com.hd123.tms.zjlh.server.ServerData.ArticleItem;
import com.hd123.tms.zjlh.server.ServerData.Evaluate;
import com.hd123.tms.zjlh.server.ServerData.Goods;
import com.hd123.tms.zjlh.server.ServerData.NtcBill;
import com.hd123.tms.zjlh.server.ServerData.NtcItem;
import com.hd123.tms.zjlh.server.ServerData.Org;
import com.hd123.tms.zjlh.server.ServerData.Task;
import com.hd123.tms.zjlh.server.ServerData.TaskItem;
import com.hd123.tms.zjlh.server.ServerData.User;
import com.hd123.tms.zjlh.server.StandInServer.Fail;
import com.hd123.tms.zjlh.server.StandInServer.Request;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TaskRoutes {
    /** Ahead of or behind the planned time by more than this, a delivery is early or late. */
    private static final long ON_TIME_MILLIS = 30 * 60 * 1000L;
    private static final double SPEED_KM_PER_HOUR = 30;
    private static final long STOP_MILLIS = 15 * 60 * 1000L;

    /** The body of driver confirm, store confirm and exception handover. */
    static class Handover {
        String itemId;
        boolean existsRecycle;
        List<HandoverList> items = new ArrayList<>();
    }

    static class HandoverList {
        String type;
        List<HandoverLine> items = new ArrayList<>();
    }

    static class HandoverLine {
        String name;
        BigDecimal qty;
    }

    static void register(StandInServer server) {
        ServerData data = server.data;

        server.route("GET", "/task/taskservice/tasks/app", r -> queryTasks(data, r, true));
        server.route("GET", "/task/taskservice/tasks", r -> queryTasks(data, r, false));
        server.route("GET", "/task/taskservice/task/{}", r -> {
            Task task = task(data, r.p(0));
            return "Delivery".equals(r.q("type")) ? task.withItems(deliveries(task)) : task;
        });
        server.route("GET", "/task/taskservice/taskitem/{}", r -> item(data, r.p(0)));
        server.route("GET", "/task/taskservice/point/{}", r -> {
            List<Map<String, Object>> points = new ArrayList<>();
            for (TaskItem item : deliveries(task(data, r.p(0)))) {
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("targetNodeUuid", item.targetNode.uuid);
                point.put("latitude", item.latitude);
                point.put("longitude", item.longitude);
                points.add(point);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("points", points);
            return reply;
        });

        server.route("POST", "/task/taskservice/task/{}/drive", r -> {
            Task task = task(data, r.p(0));
            driverOnly(task, r);
            if (!"Initial".equals(task.state)) throw new Fail(409, "任务不是待出车状态");
            task.state = "Deliverying";
            task.startTime = new Date();
            for (TaskItem item : deliveries(task)) {
                if ("Initial".equals(item.state)) item.state = "Deliverying";
                data.notify(item.targetNode.uuid, null, "开始配送", "车辆" + task.vehicleNum + "已出车，交接单号"
                        + item.handoverNumber, args("taskId", task.id));
            }
            return task;
        });
        server.route("POST", "/task/taskservice/task/{}/caculatedrivetime", r -> {
            Task task = task(data, r.p(0));
            Org from = data.org(empty(r.q("dcUuid")) ? r.q("storeUuid") : r.q("dcUuid"));
            if (from == null) return refuse("缺少出发地");
            List<TaskItem> remaining = new ArrayList<>();
            for (TaskItem item : deliveries(task)) {
                if ("Initial".equals(item.state) || "Deliverying".equals(item.state)) remaining.add(item);
            }
            remaining.sort(Comparator.comparing((TaskItem i) -> i.serialArchLine.length()).thenComparing(i -> i.serialArchLine));
            long time = System.currentTimeMillis();
            double latitude = from.latitude;
            double longitude = from.longitude;
            for (TaskItem item : remaining) {
                double km = distanceKm(latitude, longitude, item.latitude, item.longitude);
                time += (long) (km / SPEED_KM_PER_HOUR * 3600 * 1000);
                item.willDeliveryedTime = new Date(time);
                time += STOP_MILLIS;
                latitude = item.latitude;
                longitude = item.longitude;
            }
            return ok("已计算" + remaining.size() + "家门店的预计到达时间");
        });
        server.route("POST", "/task/taskservice/task/{}/driveReturn", r -> {
            Task task = task(data, r.p(0));
            driverOnly(task, r);
            if (!"Returning".equals(task.state)) throw new Fail(409, "任务不是回车中状态");
            finishTask(task);
            return task;
        });
        server.route("POST", "/task/taskservice/finish/{}", r -> {
            Task task = task(data, r.p(0));
            Map<String, String> who = r.who();
            if (!"ADMIN".equals(who.get("userType")) || !"DC".equals(who.get("orgType"))) {
                return refuse("只有配送中心管理员可以完成任务");
            }
            if ("Finished".equals(task.state)) return refuse("任务已完成");
            for (TaskItem item : deliveries(task)) {
                if (!item.isDone()) {
                    item.state = "ExceptionFinished";
                    item.exceptionReason = "任务被强制完成";
                    item.driverConfirmed = true;
                }
            }
            finishTask(task);
            return ok("任务已完成");
        });

        server.route("POST", "/task/taskservice/task/confirmscan/{}", r -> {
            TaskItem item = item(data, r.p(0));
            if (!"Deliverying".equals(item.state)) return refuse("该门店不是配送中状态");
            if (!qrMatches(item.targetNode.code, r.q("qrcode"))) return refuse("门店二维码无效或已过期");
            User storeUser = data.user(r.q("operatorId") == null ? "" : r.q("operatorId"));
            if (storeUser == null || !storeUser.orgUuids.contains(item.targetNode.uuid)) {
                return refuse("扫码人不是该门店的用户");
            }
            handedOver(item);
            item.storeUserUuid = storeUser.uuid;
            return ok("扫码成功");
        });
        server.route("POST", "/task/taskservice/scan", r -> {
            TaskItem item = data.item(r.q("taskId") == null ? "" : r.q("taskId"));
            if (item == null) return refuse("配送明细不存在");
            if (!item.targetNode.uuid.equals(r.q("storeUuid"))) return refuse("门店与配送明细不符");
            if (!"Handovering".equals(item.state)) return refuse("门店尚未扫码交接");
            data.notify(item.targetNode.uuid, r.q("userUuid"), "交接确认", "司机已扫码，请确认收货，交接单号"
                    + item.handoverNumber, args("taskId", item.taskId));
            return ok(item.id);
        });
        server.route("POST", "/task/taskservice/task/driverconfirm", r -> {
            Handover handover = r.body(Handover.class);
            TaskItem item = item(data, handover.itemId);
            if ("Deliverying".equals(item.state)) {
                if (empty(r.q("currentPoint"))) return refuse("请先扫描门店二维码");
                if (!item.locationHandover) return refuse("该门店不能定位交接");
                handedOver(item);
            } else if (!"Handovering".equals(item.state) && !"Finished".equals(item.state)) {
                return refuse("该门店不能交接");
            }
            if (item.driverConfirmed) return refuse("该门店已交接");
            item.driverConfirmed = true;
            Task task = data.task(item.taskId);
            recover(data, task, item, handover);
            toReturning(task);
            return ok("交接成功");
        });
        server.route("POST", "/task/taskservice/task/storeconfirm", r -> {
            Handover handover = r.body(Handover.class);
            TaskItem item = item(data, handover.itemId);
            if (!"Handovering".equals(item.state)) return refuse("该门店不是交接中状态");
            Map<Goods, BigDecimal> received = new LinkedHashMap<>();
            for (HandoverList list : handover.items) {
                if (list.type != null && !"Delivery".equals(list.type)) continue;
                for (HandoverLine line : list.items) {
                    Goods goods = null;
                    for (Goods g : item.items) {
                        if (g.name.equals(line.name)) goods = g;
                    }
                    if (goods == null) return refuse("没有这种货品：" + line.name);
                    received.put(goods, line.qty);
                }
            }
            received.forEach((goods, qty) -> goods.realQty = qty);
            item.receiveTime = new Date();
            item.state = "Finished";
            toReturning(data.task(item.taskId));
            return ok("收货成功");
        });
        server.route("POST", "/task/taskservice/exception", r -> {
            Handover handover = r.body(Handover.class);
            TaskItem item = item(data, handover.itemId);
            Task task = data.task(item.taskId);
            if (!"Deliverying".equals(task.state)) return refuse("任务不在配送中");
            if (item.isDone()) return refuse("该门店已完成");
            item.state = "ExceptionFinished";
            item.driverConfirmed = true;
            item.exceptionReason = r.q("content");
            if (item.deliveryedTime == null) {
                item.deliveryedTime = new Date();
                item.deliveryOnTime = onTime(item.willDeliveryedTime, item.deliveryedTime);
            }
            recover(data, task, item, handover);
            toReturning(task);
            return ok("异常交接成功");
        });
        server.route("POST", "/task/taskservice/remind", r -> {
            Task task = data.task(r.q("taskId") == null ? "" : r.q("taskId"));
            if (task == null) return refuse("任务不存在");
            for (TaskItem item : deliveries(task)) {
                if (item.targetNode.uuid.equals(r.q("storeUuid"))) {
                    if (item.reminded) return ok("已提醒过门店");
                    item.reminded = true;
                    data.notify(item.targetNode.uuid, null, "准备收货", "车辆" + r.q("vehicleNum") + "距门店约"
                            + Math.round(Double.parseDouble(r.q("distance"))) + "米，请准备收货", args("taskId", task.id));
                    return ok("已提醒门店");
                }
            }
            return refuse("该任务不送这家门店");
        });
        server.route("POST", "/task/taskservice/task/evaluate/{}", r -> {
            TaskItem item = item(data, r.p(0));
            if (!item.isDone()) return refuse("配送未完成，不能评价");
            Evaluate evaluate = r.body(Evaluate.class);
            evaluate.time = new Date();
            item.evaluates.add(evaluate);
            return ok("评价成功");
        });

        server.route("GET", "/task/reportservice/deliveryStoreInfos", r -> {
            Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
            for (Task task : reportTasks(server, r)) {
                for (TaskItem item : deliveries(task)) {
                    Map<String, Object> row = rows.computeIfAbsent(item.targetNode.uuid, k -> {
                        Map<String, Object> fresh = new LinkedHashMap<>();
                        fresh.put("storeCode", item.targetNode.code);
                        fresh.put("storeName", item.targetNode.name);
                        fresh.put("deliveryTotalTaskCount", 0);
                        fresh.put("waitDeliveryTaskCount", 0);
                        fresh.put("earlyStoreCount", 0);
                        fresh.put("exactlyStoreCount", 0);
                        fresh.put("latterStoreCount", 0);
                        return fresh;
                    });
                    add(row, "deliveryTotalTaskCount");
                    add(row, item.isDone() ? onTimeKey(item) : "waitDeliveryTaskCount");
                }
            }
            return StandInServer.page(new ArrayList<>(rows.values()), r.qi("page", 0), r.qi("page_size", 0), "list");
        });
        server.route("GET", "/task/reportservice/carrierDeliveryQuality", r -> {
            Org org = empty(r.q("carrierCode")) ? null : data.orgByCode(r.q("carrierCode"));
            boolean store = org != null && "STORE".equals(org.type);
            User driver = empty(r.q("driverUuid")) ? null : data.user(r.q("driverUuid"));
            boolean byDriver = !store && driver != null && !"ADMIN".equals(driver.userType);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("deliverynumberOfTime", 0);
            row.put("earlyStoreCount", 0);
            row.put("exactlyStoreCount", 0);
            row.put("latterStoreCount", 0);
            double scores = 0;
            int scored = 0;
            for (Task task : reportTasks(server, r)) {
                if (org != null && !store && !task.carrier.uuid.equals(org.uuid)) continue;
                if (byDriver && (task.driver == null || !task.driver.uuid.equals(driver.uuid))) continue;
                for (TaskItem item : deliveries(task)) {
                    if (!item.isDone() || (store && !item.targetNode.uuid.equals(org.uuid))) continue;
                    add(row, "deliverynumberOfTime");
                    add(row, onTimeKey(item));
                    for (Evaluate evaluate : item.evaluates) {
                        scores += evaluate.score;
                        scored++;
                    }
                }
            }
            row.put("avgScore", scored == 0 ? "0" : String.format("%.1f", scores / scored));
            List<Object> rows = new ArrayList<>();
            rows.add(row);
            return StandInServer.page(rows, r.qi("page", 0), r.qi("page_size", 0), "list");
        });

        server.route("GET", "/task/alcntcservice/query/page", r -> {
            List<NtcBill> bills = new ArrayList<>();
            for (NtcBill bill : data.ntcBills) {
                if (server.ownCompany(r) && (empty(r.q("storeUuid")) || bill.storeUuid.equals(r.q("storeUuid")))
                        && (empty(r.q("billNumberLike")) || bill.billNumber.contains(r.q("billNumberLike")))) {
                    bills.add(bill);
                }
            }
            return StandInServer.page(bills, r.qi("page", 0), r.qi("page_size", 0), "ntcBills");
        });
        server.route("GET", "/task/alcntcservice/query/page/app", r -> {
            String key = r.q("key");
            List<Map<String, Object>> bills = new ArrayList<>();
            for (NtcBill bill : data.ntcBills) {
                if (!server.ownCompany(r) || (!empty(r.q("storeUuid")) && !bill.storeUuid.equals(r.q("storeUuid")))) continue;
                boolean hit = empty(key) || bill.billNumber.contains(key);
                for (NtcItem item : bill.items) {
                    hit |= !empty(key) && (item.articleCode.contains(key) || item.articleName.contains(key));
                }
                if (hit) bills.add(ntcBillView(data, bill));
            }
            return StandInServer.page(bills, r.qi("page", 0), r.qi("pageSize", 0), "ntcBills");
        });
    }

    /** Tasks shown on list screens, with their delivery items (a store sees only its own). */
    private static Object queryTasks(ServerData data, Request r, boolean withItems) {
        Org org = empty(r.q("orgId")) ? null : data.org(r.q("orgId"));
        boolean unknownOrg = !empty(r.q("orgId")) && org == null;
        String driverUuid = r.q("useruuid");
        User driver = empty(driverUuid) ? null : data.user(driverUuid);
        // DC users and admins send their own uuid too: only a carrier's own drivers filter by it
        boolean byDriver = !empty(driverUuid) && (org == null || "CARRIER".equals(org.type))
                && (driver == null || !"ADMIN".equals(driver.userType));
        List<String> itemStates = r.qs("currentStoreDeliveryStates");
        List<String> taskStates = r.qs("taskStates");
        String status = r.q("status");
        String key = r.q("key");
        List<Task> found = new ArrayList<>();
        for (Task task : data.tasks) {
            if (unknownOrg) break;
            List<TaskItem> seen = new ArrayList<>();
            for (TaskItem item : deliveries(task)) {
                if (org == null || !"STORE".equals(org.type) || item.targetNode.uuid.equals(org.uuid)) seen.add(item);
            }
            if (org != null && !inRole(task, org, seen)) continue;
            if (byDriver && (task.driver == null || !task.driver.uuid.equals(driverUuid))) continue;
            boolean itemMatch = false;
            boolean keyMatch = empty(key) || task.shipBillNumber.contains(key);
            for (TaskItem item : seen) {
                itemMatch |= itemStates.contains(item.state);
                keyMatch |= !empty(key) && item.handoverNumber != null && item.handoverNumber.contains(key);
            }
            // a state and item states together: tasks in that state plus tasks with such items
            boolean match = empty(status) ? itemStates.isEmpty() || itemMatch
                    : status.equals(task.state) || (!itemStates.isEmpty() && itemMatch);
            if (!taskStates.isEmpty()) match &= taskStates.contains(task.state);
            if (match && keyMatch) found.add(task.withItems(withItems ? seen : null));
        }
        return StandInServer.page(found, r.qi("page", 0), r.qi("page_size", 0), "tasks");
    }

    private static boolean inRole(Task task, Org org, List<TaskItem> seen) {
        switch (org.type) {
            case "DC":
                return task.dc.uuid.equals(org.uuid);
            case "CARRIER":
                return task.carrier.uuid.equals(org.uuid);
            case "STORE":
                return !seen.isEmpty();
            default:
                return false;
        }
    }

    static List<TaskItem> deliveries(Task task) {
        List<TaskItem> deliveries = new ArrayList<>();
        for (TaskItem item : task.items) {
            if (item.isDelivery()) deliveries.add(item);
        }
        return deliveries;
    }

    private static Task task(ServerData data, String id) {
        Task task = data.task(id);
        if (task == null) throw notFound("任务不存在");
        return task;
    }

    private static TaskItem item(ServerData data, String id) {
        TaskItem item = id == null ? null : data.item(id);
        if (item == null) throw notFound("配送明细不存在");
        return item;
    }

    private static void driverOnly(Task task, Request r) {
        if (task.driver == null || !task.driver.uuid.equals(r.who().get("userUuid"))) {
            throw new Fail(403, "只有本任务的司机可以操作");
        }
    }

    private static void handedOver(TaskItem item) {
        item.state = "Handovering";
        item.deliveryedTime = new Date();
        item.deliveryOnTime = onTime(item.willDeliveryedTime, item.deliveryedTime);
    }

    private static String onTime(Date planned, Date actual) {
        if (planned == null) return "OnTime";
        long late = actual.getTime() - planned.getTime();
        return late < -ON_TIME_MILLIS ? "Early" : late > ON_TIME_MILLIS ? "Latter" : "OnTime";
    }

    private static String onTimeKey(TaskItem item) {
        return "Early".equals(item.deliveryOnTime) ? "earlyStoreCount"
                : "Latter".equals(item.deliveryOnTime) ? "latterStoreCount" : "exactlyStoreCount";
    }

    private static void add(Map<String, Object> row, String key) {
        row.put(key, (Integer) row.get(key) + 1);
    }

    /** The code the store shows: MD5 of its code, "&&" and the time to the ten minutes. */
    private static boolean qrMatches(String storeCode, String qrcode) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH:mm");
        long now = System.currentTimeMillis();
        for (long time : new long[]{now, now - 10 * 60 * 1000L}) {
            String text = format.format(new Date(time));
            String plain = storeCode + "&&" + text.substring(0, text.length() - 1);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            if (hex.toString().equalsIgnoreCase(qrcode)) return true;
        }
        return false;
    }

    /** The goods the driver takes back from the store become the store's recovery item. */
    private static void recover(ServerData data, Task task, TaskItem stop, Handover handover) {
        List<Goods> goods = new ArrayList<>();
        for (HandoverList list : handover.items) {
            if ("Delivery".equals(list.type)) continue;
            for (HandoverLine line : list.items) {
                Goods g = new Goods();
                g.name = line.name;
                g.qty = line.qty;
                g.type = list.type;
                goods.add(g);
            }
        }
        task.items.removeIf(i -> !i.isDelivery() && i.sourceNode.uuid.equals(stop.targetNode.uuid));
        if (goods.isEmpty()) return;
        Org dc = data.org(task.dc.uuid);
        TaskItem recovery = new TaskItem();
        recovery.id = stop.id + "-r";
        recovery.taskId = task.id;
        recovery.type = "Recovery";
        recovery.state = "Deliverying";
        recovery.sourceNode = stop.targetNode;
        recovery.targetNode = task.dc;
        recovery.targetNodeAddress = dc.address;
        recovery.latitude = dc.latitude;
        recovery.longitude = dc.longitude;
        recovery.serialArchLine = stop.serialArchLine;
        recovery.handoverNumber = stop.handoverNumber;
        recovery.deliveryedTime = new Date();
        recovery.driverConfirmed = true;
        recovery.items = goods;
        task.items.add(recovery);
    }

    /** Every stop delivered and confirmed by the driver: the vehicle heads back. */
    private static void toReturning(Task task) {
        if (!"Deliverying".equals(task.state)) return;
        for (TaskItem item : deliveries(task)) {
            if (!item.isDone() || !item.driverConfirmed) return;
        }
        task.state = "Returning";
    }

    private static void finishTask(Task task) {
        task.state = "Finished";
        task.returnTime = new Date();
        for (TaskItem item : task.items) {
            if (!item.isDelivery()) {
                item.state = "Finished";
                item.receiveTime = task.returnTime;
            }
        }
    }

    /** Tasks of the company, of the DC when dcCode is given, started (or made) in the dates. */
    private static List<Task> reportTasks(StandInServer server, Request r) {
        Date from = StandInServer.date(r.q("startDate"), "yyyy-MM-dd");
        Date to = StandInServer.date(r.q("endDate"), "yyyy-MM-dd");
        List<Task> tasks = new ArrayList<>();
        for (Task task : server.data.tasks) {
            Date day = task.startTime != null ? task.startTime : task.createTime;
            if (!server.ownCompany(r) || (!empty(r.q("dcCode")) && !r.q("dcCode").equals(task.dc.code))) continue;
            if ((from != null && day.before(from)) || (to != null && !day.before(new Date(to.getTime() + 86400000L)))) continue;
            tasks.add(task);
        }
        return tasks;
    }

    private static Map<String, Object> ntcBillView(ServerData data, NtcBill bill) {
        List<Map<String, String>> shipItems = new ArrayList<>();
        int real = 0;
        for (NtcItem item : bill.items) {
            if (!empty(item.shipCaseQtyStr) && new BigDecimal(item.shipCaseQtyStr).signum() > 0) real++;
            for (Task task : data.tasks) {
                for (TaskItem stop : deliveries(task)) {
                    if (!stop.targetNode.uuid.equals(bill.storeUuid)) continue;
                    for (ArticleItem article : task.articleItems) {
                        if (article.articleCode.equals(item.articleCode) && article.handoverBillNumber.equals(stop.handoverNumber)) {
                            Map<String, String> ship = new LinkedHashMap<>();
                            ship.put("itemUuid", item.uuid);
                            ship.put("shipBillUuid", task.id);
                            ship.put("shipBillNumber", task.shipBillNumber);
                            shipItems.add(ship);
                        }
                    }
                }
            }
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("uuid", bill.uuid);
        view.put("billType", bill.billType);
        view.put("billNumber", bill.billNumber);
        view.put("state", bill.state);
        view.put("articleCount", bill.items.size());
        view.put("realArticleCount", real);
        view.put("items", bill.items);
        view.put("shipItems", shipItems);
        return view;
    }

    /** Great-circle distance in kilometres. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
