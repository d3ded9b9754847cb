/*
 * Query result holding a list of NtcBill records. Each NtcBill has a bill type, number,
 * AlcNtcState, two article counts and two detail lists. The Item lines carry ordered, planned,
 * picked and shipped case counts as strings. The ShipItem entries tie an item uuid to a ship bill.
 * NtcBill and its nested classes are Serializable but the outer result is not, so a single bill
 * can be serialized while the whole result cannot.
 */
package com.hd123.tms.zjlh.model.alcntc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryArticleResult {
  /**
   * Passed whole in Intent extras.
   */
  public static class NtcBill implements Serializable {
    /**
     * One article row with four case counts kept as text: ordered, planned pick, picked and
     * shipped.
     */
    public static class Item implements Serializable {
      //商品明细uuid
      private String uuid;
      //商品编码
      private String articleCode;
      //商品名称
      private String articleName;
      //订货箱数
      private String caseQtyStr;
      //计划箱数
      private String planPickCaseQtyStr;
      //拣货箱数
      private String pickedCaseQtyStr;
      //装车箱数
      private String shipCaseQtyStr;

      public String getUuid() {
        return uuid;
      }

      public String getArticleCode() {
        return articleCode;
      }

      public String getArticleName() {
        return articleName;
      }

      public String getCaseQtyStr() {
        return caseQtyStr;
      }

      public String getPlanPickCaseQtyStr() {
        return planPickCaseQtyStr;
      }

      public String getPickedCaseQtyStr() {
        return pickedCaseQtyStr;
      }

      public String getShipCaseQtyStr() {
        return shipCaseQtyStr;
      }
    }

    /**
     * itemUuid refers to an Item by its uuid, tying that article row to the ship bill named by
     * shipBillUuid and shipBillNumber.
     */
    public static class ShipItem implements Serializable {
      //商品明细uuid
      private String itemUuid;
      //装车单uuid
      private String shipBillUuid;
      //装车单号
      private String shipBillNumber;

      public String getItemUuid() {
        return itemUuid;
      }

      public String getShipBillUuid() {
        return shipBillUuid;
      }

      public String getShipBillNumber() {
        return shipBillNumber;
      }
    }

    //单据类型
    private String billType;
    //单号
    private String billNumber;
    //状态
    private AlcNtcState state;
    //商品数
    private int articleCount;
    //实际商品数
    private int realArticleCount;
    //商品明细
    private List<Item> items = new ArrayList<>();
    //装车明细
    private List<ShipItem> shipItems = new ArrayList<>();

    public String getBillType() {
      return billType;
    }

    public String getBillNumber() {
      return billNumber;
    }

    public AlcNtcState getState() {
      return state;
    }

    /**
     * articleCount and realArticleCount are separate counts and can differ; compare the two to see
     * whether the actual articles match the expected number.
     */
    public int getArticleCount() {
      return articleCount;
    }

    public int getRealArticleCount() {
      return realArticleCount;
    }

    public List<Item> getItems() {
      return items;
    }

    public List<ShipItem> getShipItems() {
      return shipItems;
    }
  }

  /**
   * Starts empty, not null, so callers can iterate without a null check unless the field is
   * replaced from outside.
   */
  private List<NtcBill> ntcBills = new ArrayList<>();

  public List<NtcBill> getNtcBills() {
    return ntcBills;
  }
}
