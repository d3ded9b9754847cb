/*
 * Stands in for the TMS back end, which can't be had here: the vendor order and delivery booking
 * services under /vendor-server/rest/.
 */
package com.hd123.tms.zjlh.server;

import static com.hd123.tms.zjlh.server.StandInServer.args;
import static com.hd123.tms.zjlh.server.StandInServer.empty;
import static com.hd123.tms.zjlh.server.StandInServer.notFound;
import static com.hd123.tms.zjlh.server.StandInServer.ok;
import static com.hd123.tms.zjlh.server.StandInServer.refuse;

import com.google.gson.reflect.TypeToken;
import com.hd123.tms.zjlh.server.ServerData.BookReg;
import com.hd123.tms.zjlh.server.ServerData.Order;
import com.hd123.tms.zjlh.server.ServerData.OrderItem;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class VendorRoutes {

    /** The body of the order query (VendorOrderQueryBody). */
    static class OrderQuery {
        String billNumberLike;
        String bookNumLike;
        String stateEquals;
        List<String> stateIn;
    }

    /** The body of the booking query (QueryBookRegBody). */
    static class BookQuery {
        String dcCode;
        String state;
        String bookNumber;
    }

    static void register(StandInServer server) {
        ServerData data = server.data;
        String base = "/vendor-server/rest/";

        server.route("POST", base + "orderservice/query", r -> {
            OrderQuery query = empty(r.body) ? new OrderQuery() : r.body(OrderQuery.class);
            List<Order> orders = new ArrayList<>();
            for (Order order : data.orders) {
                if (server.ownCompany(r)
                        && (empty(r.q("vendorUuid")) || r.q("vendorUuid").equals(order.vendorUuid))
                        && (empty(r.q("dcUuid")) || r.q("dcUuid").equals(order.dc.uuid))
                        && (empty(query.billNumberLike) || order.billNumber.contains(query.billNumberLike))
                        && (empty(query.bookNumLike) || (order.bookNum != null && order.bookNum.contains(query.bookNumLike)))
                        && (empty(query.stateEquals) || query.stateEquals.equals(order.state))
                        && (query.stateIn == null || query.stateIn.isEmpty() || query.stateIn.contains(order.state))) {
                    orders.add(order);
                }
            }
            if ("billNumber".equals(r.q("sort_key"))) {
                Comparator<Order> byNumber = Comparator.comparing(o -> o.billNumber);
                orders.sort("true".equals(r.q("desc")) ? byNumber.reversed() : byNumber);
            }
            return StandInServer.page(orders, r.qi("page", 0), r.qi("page_size", 0), "orders");
        });
        server.route("GET", base + "orderservice/getbybillnumber/{}", r -> {
            Order order = data.order(r.p(0));
            if (order == null || !server.ownCompany(r)) throw notFound("订单不存在");
            return order;
        });

        server.route("POST", base + "bookregservice/bookreg", r -> {
            List<String> numbers = r.body(new TypeToken<List<String>>() {}.getType());
            if (numbers == null || numbers.isEmpty()) return refuse("请选择订单");
            Date bookDate = StandInServer.date(r.q("bookDate"), StandInServer.DATE_FORMAT);
            if (bookDate == null) return refuse("请选择预约时间");
            String vendorUuid = r.who().get("orgUuid");
            List<Order> orders = new ArrayList<>();
            BigDecimal cases = BigDecimal.ZERO;
            for (String number : numbers) {
                Order order = data.order(number);
                if (order == null || !order.vendorUuid.equals(vendorUuid)) return refuse("订单不存在：" + number);
                if (!"initial".equals(order.state)) return refuse("订单" + number + "不能预约");
                if (!order.dc.uuid.equals(orders.isEmpty() ? order.dc.uuid : orders.get(0).dc.uuid)) {
                    return refuse("只能预约同一配送中心的订单");
                }
                orders.add(order);
                for (OrderItem item : order.items) cases = cases.add(new BigDecimal(item.caseQtyStr));
            }
            BookReg book = new BookReg();
            book.uuid = "bk" + (data.bookRegs.size() + 1) + "-" + System.nanoTime();
            book.bookNumber = "BK" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + String.format("%03d", data.bookRegs.size() + 1);
            book.companyUuid = data.company.uuid;
            book.vendor = data.org(vendorUuid).node();
            book.dc = orders.get(0).dc;
            book.state = "initial";
            book.bookDate = bookDate;
            book.operator = r.q("operator");
            book.totalCaseQtyStr = cases.toPlainString();
            book.orderNumbers.addAll(numbers);
            data.bookRegs.add(book);
            for (Order order : orders) {
                order.state = "booking";
                order.bookNum = book.bookNumber;
                order.bookDate = bookDate;
            }
            data.notify(vendorUuid, null, "预约已提交", "预约单" + book.bookNumber + "待配送中心审核",
                    args("bookNumber", book.bookNumber));
            return ok(book.bookNumber);
        });
        server.route("DELETE", base + "bookregservice/bookreg/{}/remove", r -> {
            BookReg book = null;
            for (BookReg b : data.bookRegs) {
                if (b.uuid.equals(r.p(0))) book = b;
            }
            if (book == null) return refuse("预约不存在");
            if ("success".equals(book.state)) return refuse("预约已成功，不能取消");
            data.bookRegs.remove(book);
            for (String number : book.orderNumbers) {
                Order order = data.order(number);
                if (order != null && book.bookNumber.equals(order.bookNum)) {
                    order.state = "initial";
                    order.bookNum = null;
                    order.bookDate = null;
                }
            }
            return ok("已取消预约");
        });
        server.route("GET", base + "bookregservice/getbookrecord", r -> {
            for (BookReg book : data.bookRegs) {
                if (book.bookNumber.equals(r.q("bookNumber")) && server.ownCompany(r)) return book;
            }
            throw notFound("预约不存在");
        });
        server.route("POST", base + "bookregservice/bookregs", r -> {
            BookQuery query = empty(r.body) ? new BookQuery() : r.body(BookQuery.class);
            List<BookReg> books = new ArrayList<>();
            for (BookReg book : data.bookRegs) {
                if (server.ownCompany(r)
                        && (empty(r.q("vendorCode")) || r.q("vendorCode").equals(book.vendor.code))
                        && (empty(query.dcCode) || query.dcCode.equals(book.dc.code))
                        && (empty(query.state) || query.state.equals(book.state))
                        && (empty(query.bookNumber) || book.bookNumber.contains(query.bookNumber))) {
                    books.add(book);
                }
            }
            if ("bookNumber".equals(r.q("sort_key"))) {
                Comparator<BookReg> byNumber = Comparator.comparing(b -> b.bookNumber);
                books.sort("true".equals(r.q("desc")) ? byNumber.reversed() : byNumber);
            }
            return StandInServer.page(books, r.qi("page", 0), r.qi("page_size", 0), "bookRegs");
        });
    }
}
