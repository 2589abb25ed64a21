/*
 * Holds one sale detail row, a dish or a member of a package, as public fields, with getters for a
 * few of them and setId as the only setter. Numeric fields start at 0 and strings at null until
 * they are filled. The select flag is a boolean, so a new row starts unselected for printing.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 销售明细：一道菜或套餐中的一项
 */
public class SaleDetailBean {
    public int id;
    public int sid;
    public int spid;
    public int masterid;
    public int productid;
    public String unit;
    public int specid;
    public double qty;
    public double subqty;
    public double priceorg;
    public double price;
    public double discount;
    public int disoperid;
    public double amt;
    public double dscamt;
    public double otheramt;
    public double rramt;
    public int suitflag;
    public int suitid;
    public int suitgroupid;
    public int presentoperid;
    public String presenttime;
    public int presentflag;
    public String machno;
    public int operid;
    public double saleductamt;
    public double togoductamt;
    public String createtime;
    public int cancelid;
    public String canceltime;
    public int curflag;
    public int editnumflag;
    public int favourid;
    public int favourflag;
    public int specpriceflag;
    public int packflag;
    public String name;
    public int typeid;
    public int flowflag;
    public double presentamt;
    public double addamt;
    public int memberid;
    public int dscflag;
    public int hangdishflag;
    public int servetype;
    public double serveamt;
    public int promproductid;
    public int promspecid;
    public int promflag;
    public String prombatchno;
    public double promusedqty;
    public double deliveramt;
    public double packageamt;
    public int saleDetailFalg;
    public double decamt;
    public String retirereason;
    public int pointflag;
    public int hurryflag;
    public int calldishflag;
    public int hangprnflag;
    public int callprnflag;
    public String discountreason;
    public String presentreason;
    // 以下只在服务器表中
    public int sqlflag;
    public int printflag;
    public int originalflag;
    public String productname;
    public int datatype;
    // 打印时是否选中
    public boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProductid() {
        return productid;
    }

    public String getName() {
        return name;
    }

    public double getQty() {
        return qty;
    }

    public double getPrice() {
        return price;
    }

    public double getRramt() {
        return rramt;
    }

    /**
     * Only reads the flag; nothing in this class sets it, so callers assign select directly.
     */
    public boolean isSelect() {
        return select;
    }
}
