/*
 * Drives the Case classes against the server that the rule runs, the way the app's screens call
 * them. Each test logs in through UserCase, which fills the login info that JWTUtil.getLoginInfo
 * reads back, and later calls take their org and user ids from there. AppCalls.call runs one Case
 * call and returns what it yields, so replies are checked as plain values. The last test goes down
 * to the Retrofit interface to see the request addresses themselves.
 */
package com.hd123.tms.zjlh.http.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hd123.tms.zjlh.AppCalls;
import com.hd123.tms.zjlh.StandInServerRule;
import com.hd123.tms.zjlh.http.rest.Api.UserServiceApi;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.model.Account.AccountResponse;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskPaging;
import com.hd123.tms.zjlh.model.Vehicle.Task;
import com.hd123.tms.zjlh.model.Vehicle.TaskState;
import com.hd123.tms.zjlh.util.JWTUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Response;

/** The Case classes over HTTP against the stand-in server, called as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class CasesTest {
    /**
     * JUnit applies the rule around each test method, and each test logs in and drives out for
     * itself instead of leaning on another test's calls.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void loginFillsTheLoginInfoWithTheOrgType() throws Exception {
        Response<AccountResponse> reply = login("store1", "123456");
        // Result 1 marks a successful login; the next lines check that the same call stored the
        // org type and user id for later calls.
        assertEquals(1, reply.body().getResult());
        assertEquals("STORE", JWTUtil.getLoginInfo("orgType"));
        assertEquals("u-store1", JWTUtil.getLoginInfo("userUuid"));
    }

    @Test
    public void wrongPasswordGivesResultZeroAndItsMessage() throws Exception {
        AccountResponse wrongPassword = login("driver1", "654321").body();
        // A wrong password still comes back as a normal reply body, with result 0 and the server's
        // message, rather than as a failed call.
        assertEquals(0, wrongPassword.getResult());
        assertEquals("密码错误", wrongPassword.getMessage());
    }

    @Test
    public void taskQueryByStateAndOrgGivesThoseTasksAndEchoesThePage() throws Exception {
        login("dcadmin", "123456");
        DeliveryTaskPaging second = AppCalls.<DeliveryTaskPaging>call(s -> new TMSCase().queryTasks(1, 1,
                JWTUtil.getLoginInfo("orgUuid"), "", TaskState.Initial.name(), "", null, null, s));
        assertEquals(1, second.getPage());
        assertEquals(2, second.getPageCount());
        assertEquals(Collections.singletonList("SB20250610002"), shipBills(second));
        assertEquals(TaskState.Initial, second.getTasks().get(0).getState());
    }

    @Test
    public void drivingOutMovesTheTaskToDeliveringForTheNextQuery() throws Exception {
        login("driver1", "123456");
        Task driven = AppCalls.<Task>call(s -> new TMSCase().driveOut("task-1", s));
        assertEquals(TaskState.Deliverying, driven.getState());
        String carrier = JWTUtil.getLoginInfo("orgUuid");
        String driver = JWTUtil.getLoginInfo("userUuid");
        // Carrier and driver come from the driver's login; asked for Initial tasks, the server no
        // longer lists task-1 once it has been driven out.
        DeliveryTaskPaging waiting = AppCalls.<DeliveryTaskPaging>call(s -> new TMSCase().queryTasks(0, 20,
                carrier, driver, TaskState.Initial.name(), "", null, null, s));
        assertTrue(shipBills(waiting).isEmpty());
        // Here the single state argument is null and the state goes in the last list instead, so
        // both ways of naming states are exercised.
        DeliveryTaskPaging delivering = AppCalls.<DeliveryTaskPaging>call(s -> new TMSCase().queryTasks(0, 20,
                carrier, driver, null, "", new ArrayList<String>(),
                Collections.singletonList(TaskState.Deliverying.name()), s));
        assertTrue(shipBills(delivering).contains("SB20250610001"));
    }

    private static Response<AccountResponse> login(String code, String password) throws Exception {
        // The true flag and the callback s go straight to UserCase.login; the whole Retrofit
        // response is returned so tests can reach its body.
        return AppCalls.<Response<AccountResponse>>call(s -> new UserCase().login(code, password, true, s));
    }

    private static List<String> shipBills(DeliveryTaskPaging paging) {
        // Ship bill numbers in the order the page lists its tasks; a page with no tasks gives an
        // empty list.
        List<String> numbers = new ArrayList<>();
        for (Task task : paging.getTasks()) {
            numbers.add(task.getShipBillNumber());
        }
        return numbers;
    }

    @Test
    public void passwordsTravelInTheBodyAndNotInTheAddress() {
        List<String> urls = new ArrayList<>();
        // A client from the app's own Retrofit builder, with its OkHttp client replaced by one
        // whose interceptor records the full URL of every request before letting it through.
        UserServiceApi api = ApiClient.instance().newBuilder().client(new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    urls.add(chain.request().url().toString());
                    return chain.proceed(chain.request());
                }).build()).build().create(UserServiceApi.class);
        // toBlocking().single() waits for the one reply of each call, so both requests have been
        // made before the URLs are checked.
        assertEquals(1, api.login("driver1", "123456").toBlocking().single().body().getResult());
        assertTrue(api.modifyPass("u-driver1", "abc12345", "123456").toBlocking().single().isSuccess());
        // Exactly two URLs show that each call made one request, so the loop below checks all of
        // them, using the URL as the failure message.
        assertEquals(2, urls.size());
        for (String url : urls) {
            assertFalse(url, url.contains("123456") || url.contains("abc12345"));
        }
    }
}
