/*
 * Stands in for the TMS back end, which can't be had here: the state of the stand-in server,
 * loaded from data.json beside this file. Field names are the JSON names the app's models read.
 */
package com.hd123.tms.zjlh.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServerData {

    public static class Node {
        String uuid;
        String code;
        String name;

        Node() {
        }

        Node(String uuid, String code, String name) {
            this.uuid = uuid;
            this.code = code;
            this.name = name;
        }
    }

    public static class Company {
        String uuid;
        String code;
        String name;
    }

    public static class Org {
        String uuid;
        String code;
        String name;
        String type;
        String address;
        String contactor;
        String contactPhone;
        double latitude;
        double longitude;

        Node node() {
            return new Node(uuid, code, name);
        }
    }

    public static class User {
        String uuid;
        String code;
        String name;
        String password;
        String phone;
        String userType;
        List<String> orgUuids = new ArrayList<>();
        String currentOrg;
    }

    public static class Vehicle {
        String vehicleNum;
        String carrierUuid;
        Node vehicleType;
    }

    public static class Goods {
        String name;
        BigDecimal qty;
        BigDecimal realQty;
        String type;
    }

    public static class Evaluate {
        float score;
        String content;
        String evaluator;
        Date time;
    }

    public static class ArticleItem {
        String handoverBillNumber;
        String articleCode;
        String articleName;
        String shipCaseQtyStr;
        String handoverCaseQtyStr;
    }

    public static class TaskItem {
        String id;
        String taskId;
        String type = "Delivery";
        String state;
        Node sourceNode;
        Node targetNode;
        String targetNodeAddress;
        String serialArchLine;
        String handoverNumber;
        Date willDeliveryedTime;
        Date deliveryedTime;
        Date receiveTime;
        String deliveryOnTime;
        double latitude;
        double longitude;
        boolean locationHandover;
        boolean driverConfirmed;
        List<Goods> items = new ArrayList<>();
        List<Evaluate> evaluates = new ArrayList<>();
        String exceptionReason;
        String storeUserUuid;
        boolean reminded;

        boolean isDelivery() {
            return "Delivery".equals(type);
        }

        boolean isDone() {
            return "Finished".equals(state) || "ExceptionFinished".equals(state);
        }
    }

    public static class Task {
        String id;
        String shipBillNumber;
        String companyUuid;
        String state;
        Node dc;
        Node carrier;
        Node driver;
        String driverPhone;
        String vehicleNum;
        Date createTime;
        Date startTime;
        Date returnTime;
        List<TaskItem> items = new ArrayList<>();
        List<ArticleItem> articleItems = new ArrayList<>();

        /** A copy holding only the given items (same item objects). */
        Task withItems(List<TaskItem> only) {
            Task copy = new Task();
            copy.id = id;
            copy.shipBillNumber = shipBillNumber;
            copy.companyUuid = companyUuid;
            copy.state = state;
            copy.dc = dc;
            copy.carrier = carrier;
            copy.driver = driver;
            copy.driverPhone = driverPhone;
            copy.vehicleNum = vehicleNum;
            copy.createTime = createTime;
            copy.startTime = startTime;
            copy.returnTime = returnTime;
            copy.items = only;
            copy.articleItems = only == null ? null : articleItems;
            return copy;
        }
    }

    public static class Config {
        String name;
        String type;
        String companyUuid;
    }

    public static class OrderItem {
        String articleName;
        String qpcStr;
        String caseQtyStr;
    }

    public static class Order {
        String billNumber;
        String companyUuid;
        String vendorUuid;
        Node dc;
        String state;
        String bookNum;
        Date bookDate;
        Date expireDate;
        String note;
        List<OrderItem> items = new ArrayList<>();
    }

    public static class BookReg {
        String bookNumber;
        String companyUuid;
        Node vendor;
        Node dc;
        String state;
        Date bookDate;
        String note;
        String operator;
        String totalCaseQtyStr;
        List<String> orderNumbers = new ArrayList<>();
    }

    public static class Notice {
        String uuid;
        String companyUuid;
        String orgUuid;
        String userUuid;
        String title;
        String content;
        String customArgs;
        Date createTime;
        boolean read;
    }

    public static class NtcItem {
        String uuid;
        String articleCode;
        String articleName;
        String caseQtyStr;
        String planPickCaseQtyStr;
        String pickedCaseQtyStr;
        String shipCaseQtyStr;
    }

    public static class NtcBill {
        String uuid;
        String billNumber;
        String billType;
        String companyUuid;
        String storeUuid;
        String state;
        List<NtcItem> items = new ArrayList<>();
    }

    public static class AppInfo {
        String version;
        String appName;
        String content;
    }

    public static class Device {
        String userUuid;
        String orgUuid;
        String deviceId;
    }

    Company company;
    List<Org> orgs = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Vehicle> vehicles = new ArrayList<>();
    List<Task> tasks = new ArrayList<>();
    List<Config> configs = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<BookReg> bookRegs = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<NtcBill> ntcBills = new ArrayList<>();
    AppInfo appInfo;
    List<Device> devices = new ArrayList<>();

    /** Reads data.json from the class path, else from stubs/server in the working directory. */
    static ServerData load() throws IOException {
        InputStream in = ServerData.class.getResourceAsStream("data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/server/com/hd123/tms/zjlh/server/data.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            ServerData data = StandInServer.GSON.fromJson(reader, ServerData.class);
            data.complete();
            return data;
        }
    }

    /** Fills in what the data file leaves to its references: names, codes, addresses, links. */
    private void complete() {
        for (Task task : tasks) {
            if (task.companyUuid == null) task.companyUuid = company.uuid;
            task.dc = org(task.dc.uuid).node();
            task.carrier = org(task.carrier.uuid).node();
            if (task.driver != null) {
                User driver = user(task.driver.uuid);
                task.driver = new Node(driver.uuid, driver.code, driver.name);
                if (task.driverPhone == null) task.driverPhone = driver.phone;
            }
            for (TaskItem item : task.items) {
                item.taskId = task.id;
                Org target = org(item.targetNode.uuid);
                item.targetNode = target.node();
                item.sourceNode = item.sourceNode == null ? task.dc : org(item.sourceNode.uuid).node();
                if (item.isDelivery()) {
                    if (item.targetNodeAddress == null) item.targetNodeAddress = target.address;
                    if (item.latitude == 0 && item.longitude == 0) {
                        item.latitude = target.latitude;
                        item.longitude = target.longitude;
                    }
                }
            }
        }
        for (User user : users) {
            if (user.currentOrg == null && !user.orgUuids.isEmpty()) user.currentOrg = user.orgUuids.get(0);
        }
        for (Order order : orders) {
            order.dc = org(order.dc.uuid).node();
        }
        for (BookReg book : bookRegs) {
            book.vendor = org(book.vendor.uuid).node();
            book.dc = org(book.dc.uuid).node();
        }
    }

    Org org(String uuid) {
        for (Org org : orgs) {
            if (org.uuid.equals(uuid)) return org;
        }
        return null;
    }

    Org orgByCode(String code) {
        for (Org org : orgs) {
            if (org.code.equals(code)) return org;
        }
        return null;
    }

    User user(String uuid) {
        for (User user : users) {
            if (user.uuid.equals(uuid)) return user;
        }
        return null;
    }

    User userByCode(String code) {
        for (User user : users) {
            if (user.code.equals(code)) return user;
        }
        return null;
    }

    Task task(String id) {
        for (Task task : tasks) {
            if (task.id.equals(id)) return task;
        }
        return null;
    }

    TaskItem item(String id) {
        for (Task task : tasks) {
            for (TaskItem item : task.items) {
                if (item.id.equals(id)) return item;
            }
        }
        return null;
    }

    Order order(String billNumber) {
        for (Order order : orders) {
            if (order.billNumber.equals(billNumber)) return order;
        }
        return null;
    }

    /** A notice to every user of the org, or to one user when userUuid is given. */
    void notify(String orgUuid, String userUuid, String title, String content, String customArgs) {
        Notice notice = new Notice();
        notice.uuid = "n" + (notices.size() + 1) + "-" + System.nanoTime();
        notice.companyUuid = company.uuid;
        notice.orgUuid = orgUuid;
        notice.userUuid = userUuid;
        notice.title = title;
        notice.content = content;
        notice.customArgs = customArgs;
        notice.createTime = new Date();
        notices.add(notice);
    }
}
