/*
 * Saves one table's order lines as local sale detail rows on a background thread and reports the
 * result through a ResultInterface. saveData first stamps the bill number, totals and a master
 * hang-dish flag onto the caller's sale master bean. It then walks the BillOrder list in order.
 * Rows that are already stored are updated at once, while new rows are inserted along with their
 * package sub-lines and practice rows through insert callbacks. Print log entries built by
 * SavePrintLog are gathered in one list and handed to the caller with the master bean once the
 * master row update succeeds.
 */
package com.example.bycloudrestaurant.save;

import android.app.Activity;
import android.content.Context;

import com.example.bycloudrestaurant.application.ByCloundApplication;
import com.example.bycloudrestaurant.bean.BillOrder;
import com.example.bycloudrestaurant.bean.GoodsBean;
import com.example.bycloudrestaurant.bean.PackageDishDetailBean;
import com.example.bycloudrestaurant.bean.PrintLogBean;
import com.example.bycloudrestaurant.bean.SaleDetailBean;
import com.example.bycloudrestaurant.bean.SaleMasterBean;
import com.example.bycloudrestaurant.bean.SalePracticeBean;
import com.example.bycloudrestaurant.db.GoodsDB;
import com.example.bycloudrestaurant.db.SaleDB;
import com.example.bycloudrestaurant.db.SaleDetailDB;
import com.example.bycloudrestaurant.db.SalePracticeDB;
import com.example.bycloudrestaurant.interf.ResultInterface;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.DateUtils;
import com.example.bycloudrestaurant.utils.GetNorNum;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.getAmountUtils;

import java.util.ArrayList;

/**
 * Writes the order lines of one table bill: it needs a Context, which is used as a lock and to
 * open GoodsDB, and an Activity, which is used to post the final success back to the UI thread.
 */
public class saveBoiteBill {
    // id of the sale detail row most recently returned by an insert
    int saleDetailID;
    /**
     * Used to build goodsDB, and as the lock object that each order's processing in saveData holds
     * while it runs.
     */
    Context context;
    /**
     * Used only to run the final success callback on the UI thread.
     */
    Activity mActivity;
    /**
     * Looked up three times for each package sub-dish (unit, pointflag, typeid), keyed by product
     * id and parent store id.
     */
    private GoodsDB goodsDB;
    /**
     * Read once at construction and passed to every print entry, while each detail row reads the
     * machine number from the application again.
     */
    private String machNo;

    /**
     * All fields are set here, so saveData can be called right after construction.
     */
    public saveBoiteBill(Context context, Activity activity) {
        this.context = context;
        this.mActivity = activity;
        goodsDB = new GoodsDB(context);
        machNo = ByCloundApplication.getInstance().getMachNo();
    }

    /**
     * The synchronized modifier only covers preparing and starting the worker thread; all database
     * work runs on that thread after this method has returned. hangdishflag 1 hangs every new
     * order, 2 calls hung orders that are already stored, and any other value leaves the order
     * flags as they are. storeid and parentstoreid must be numeric strings, because each detail
     * row and each print entry parses them with Integer.valueOf.
     */
    public synchronized void saveData(final SaleMasterBean selectTableBean, final String billno, final double total, final int hangdishflag, final String storeid, final String parentstoreid, final int originalflag, final ArrayList<BillOrder> billOrders, final SaleDB saledb, final SalePracticeDB salepracticedb, final SaleDetailDB saledetaildb, final ResultInterface inter) {
        // Shared by the update branch and the insert callbacks. The list is passed as is to
        // inter.success after the master row update.
        final ArrayList<PrintLogBean> printLogList = new ArrayList<>();
        // Both results are discarded. Because these helpers loop over billOrders with for-each,
        // billOrders must be non-null before the thread starts.
        getResultCallDish(billOrders);
        getResultHangDish(billOrders);
        Runnable runnable = new Runnable() {
            public void run() {
                // With no bean nothing is written, and the caller only gets a fail message.
                if (selectTableBean == null) {
                    if (inter != null) {
                        inter.fail("请选择桌台！");
                    }
                    return;
                }
                // amt and rramt both end up as total on the caller's bean.
                selectTableBean.rramt = total;
                selectTableBean.amt = total;
                selectTableBean.billno = billno;
                // The present amount is computed over the whole order list, not per row.
                selectTableBean.presentamt = getAmountUtils.getPresentAmt(billOrders);
                // The master flag ends as 1 when at least one order is still hung and not called.
                // Example: order A has sqlflag 1, hang 1, callprn 0, call 0, and order B has
                // sqlflag 0, hang 0. With hangdishflag 2, A is marked called, B stays unhung, and
                // the master flag is 0. With hangdishflag 1, B becomes hung, so the master flag is
                // 1.
                int masterHangdishflag = 0;
                if (billOrders != null && billOrders.size() > 0) {
                    for (int j = 0; j < billOrders.size(); j++) {
                        BillOrder order = billOrders.get(j);
                        // Orders already stored (sqlflag 1) keep their own hang flag when hanging
                        // is applied.
                        if (hangdishflag == 1) {
                            if (order.sqlflag != 1) {
                                order.hangdishflag = 1;
                            }
                        } else if (hangdishflag == 2 && order.sqlflag == 1 && order.hangdishflag == 1 && order.callprnflag == 0 && order.calldishflag == 0) {
                            order.calldishflag = 1;
                        }
                        if (order.hangdishflag == 1 && order.calldishflag == 0 && masterHangdishflag != 1) {
                            masterHangdishflag = 1;
                        }
                    }
                }
                selectTableBean.setHangdishflag(masterHangdishflag);
                // The master row must already exist, because each detail row points at this id and
                // the master is only updated here, never inserted.
                int saleMasterId = selectTableBean.getId();
                // On an empty list the flags and totals are set only on the in-memory bean; the
                // master row is not updated, and success gets the bean without a print list.
                if (billOrders == null || billOrders.size() <= 0) {
                    if (inter != null) {
                        inter.success(selectTableBean);
                    }
                    return;
                }
                ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
                for (int orderIndex = 0; orderIndex < billOrders.size(); orderIndex++) {
                    // The lock is taken and released once per order, so other code that locks the
                    // same context can run between two orders.
                    synchronized (context) {
                        BillOrder billOrder = billOrders.get(orderIndex);
                        final SaleDetailBean saleDetailBean = new SaleDetailBean();
                        ArrayList<PackageDishDetailBean> dishDetailBeen = billOrder.getSuitDetailList();
                        ArrayList<SalePracticeBean> practiceBeens = billOrder.getSalePracList();
                        GoodsBean foodInfo = billOrder.goods;
                        saleDetailBean.masterid = saleMasterId;
                        // Throws NumberFormatException for non-numeric store ids, which ends the
                        // worker thread with no callback.
                        saleDetailBean.sid = Integer.valueOf(storeid);
                        saleDetailBean.spid = Integer.valueOf(parentstoreid);
                        saleDetailBean.productid = foodInfo.getId();
                        saleDetailBean.unit = foodInfo.getUnitname();
                        saleDetailBean.name = foodInfo.getName();
                        saleDetailBean.qty = billOrder.num;
                        saleDetailBean.pointflag = foodInfo.getPointflag();
                        saleDetailBean.hangdishflag = billOrder.hangdishflag;
                        saleDetailBean.calldishflag = billOrder.calldishflag;
                        saleDetailBean.price = foodInfo.getSourprice();
                        saleDetailBean.rramt = billOrder.totalprice;
                        // amt is price1 times the absolute quantity. For example, price1 10 with
                        // num -2 gives 20, and num 2 also gives 20, while rramt keeps totalprice
                        // as given.
                        if (billOrder.num < 0.0d) {
                            saleDetailBean.amt = (-billOrder.goods.price1) * billOrder.num;
                        } else {
                            saleDetailBean.amt = billOrder.goods.price1 * billOrder.num;
                        }
                        saleDetailBean.suitflag = foodInfo.getSuitflag();
                        // Only package heads carry their own goods id as suitid.
                        if (saleDetailBean.suitflag == 1) {
                            saleDetailBean.suitid = foodInfo.id;
                        }
                        saleDetailBean.priceorg = foodInfo.getSourprice();
                        saleDetailBean.curflag = foodInfo.getCurflag();
                        saleDetailBean.editnumflag = foodInfo.getEditnumflag();
                        saleDetailBean.dscflag = foodInfo.getDscflag();
                        saleDetailBean.specid = foodInfo.getSpecid();
                        saleDetailBean.presentflag = billOrder.getPresentflag();
                        saleDetailBean.presentamt = billOrder.getPresentAmount();
                        saleDetailBean.discount = billOrder.getDiscountNum();
                        saleDetailBean.dscamt = billOrder.getDisAmount();
                        saleDetailBean.addamt = billOrder.getAddAmount();
                        saleDetailBean.productname = foodInfo.getName();
                        saleDetailBean.productid = foodInfo.getId();
                        saleDetailBean.typeid = foodInfo.getTypeid();
                        saleDetailBean.otheramt = billOrder.getOtherAmount();
                        saleDetailBean.saleDetailFalg = 1;
                        LogUtils.v("billorder中的菜品打印标记" + foodInfo.getPrintflag());
                        saleDetailBean.printflag = foodInfo.getPrintflag();
                        saleDetailBean.sqlflag = 1;
                        saleDetailBean.promproductid = billOrder.promproductid;
                        saleDetailBean.promspecid = billOrder.promspecid;
                        saleDetailBean.promflag = billOrder.promflag;
                        saleDetailBean.specpriceflag = billOrder.specpriceflag;
                        saleDetailBean.prombatchno = billOrder.prombatchno;
                        saleDetailBean.promusedqty = billOrder.promusedqty;
                        saleDetailBean.createtime = billOrder.createtime;
                        saleDetailBean.hurryflag = billOrder.hurryflag;
                        saleDetailBean.retirereason = billOrder.retirereason;
                        saleDetailBean.hangprnflag = billOrder.hangprnflag;
                        saleDetailBean.machno = ByCloundApplication.getInstance().getMachNo();
                        // The operator id from the application must parse as an int.
                        saleDetailBean.operid = Integer.parseInt(ByCloundApplication.getInstance().getOperid());
                        // The insert callbacks below capture this order's position.
                        final int position = orderIndex;
                        // For a row already stored, the detail id is read from the stored row
                        // found by the order id, and that row is updated in place without any
                        // insert.
                        if (billOrder.sqlflag == 1) {
                            SaleDetailBean onesBean = saledetaildb.getPrintDetailFromSql(billOrders.get(orderIndex).getId() + "");
                            saleDetailBean.setId(onesBean.getId());
                            saleDetailBean.subqty = billOrder.subqty;
                            LogUtils.e("此时saleDetailBean.subqty--->>>" + saleDetailBean.subqty);
                            // A failed update returns from run. The remaining orders and the
                            // master update are skipped, and the rows written for earlier orders
                            // stay in place.
                            if (saledetaildb.updateIntoSQLServerNoThread(saleDetailBean, null) < 1) {
                                inter.fail("更新点餐数据2失败,请重试");
                                return;
                            }
                            // Print entries for existing rows are made only for rushed orders.
                            // They use position orderIndex + 1 and the detail id of the row itself.
                            if (billOrder.hurryflag == 1) {
                                // Practices of a rushed order are pointed at the existing row here
                                // but are not inserted in this branch.
                                if (practiceBeens != null && practiceBeens.size() > 0) {
                                    for (int k = 0; k < practiceBeens.size(); k++) {
                                        SalePracticeBean practiceBean = billOrder.salePracList.get(k);
                                        practiceBean.masterid = saleMasterId;
                                        if (practiceBean.getProductid() == foodInfo.getId()) {
                                            practiceBean.detailid = onesBean.getId();
                                        }
                                    }
                                }
                                PrintLogBean printlog = SavePrintLog(saleMasterId, onesBean.getId(), billOrder.num, foodInfo.getId(), storeid, parentstoreid, billno, machNo, 0, 0, orderIndex + 1, foodInfo.name, billOrder.hurryflag, billOrder.hangdishflag);
                                printLogList.add(printlog);
                            }
                        } else {
                            // sqlflag 3 is stored as 0 on the new row. The order still takes the
                            // insert path because billOrder.sqlflag itself stays 3.
                            if (billOrder.sqlflag == 3) {
                                saleDetailBean.sqlflag = 0;
                            }
                            // Example: id 0 with sqlflag 0 is inserted, id 12 with sqlflag 3 is
                            // inserted, and id 12 with sqlflag 0 goes to the update branch further
                            // down.
                            if (billOrder.id <= 0 || billOrder.sqlflag != 0) {
                                // originalflag is applied only to rows that are inserted, not to
                                // updated ones.
                                saleDetailBean.originalflag = originalflag;
                                saleDetailList.add(saleDetailBean);
                                DLLog.i("保存菜品", "单号:" + selectTableBean.getBillno() + "台id:" + selectTableBean.getTableid() + "主表id:" + selectTableBean.id + "菜名:" + saleDetailBean.name);
                                // The insert callback records the new id in saleDetailID and in
                                // the goods' locNetItemId, points the practices that belong to
                                // this product at the new detail id, then inserts them. It adds a
                                // print entry only when the goods' printflag is 1. saleDetailID is
                                // a shared field, so readers see the id from the latest callback
                                // that ran.
                                saledetaildb.insertIntoSQLServerReturnBean(saleDetailBean, new ResultInterface() {
                                    public void success(Object... paramArgs) {
                                        SaleDetailBean bean = (SaleDetailBean) paramArgs[0];
                                        saleDetailID = bean.getId();
                                        foodInfo.locNetItemId = saleDetailID;
                                        if (practiceBeens != null && practiceBeens.size() > 0) {
                                            for (int i = 0; i < practiceBeens.size(); i++) {
                                                SalePracticeBean practiceBean = billOrder.salePracList.get(i);
                                                practiceBean.masterid = saleMasterId;
                                                if (practiceBean.getProductid() == foodInfo.getId()) {
                                                    practiceBean.detailid = saleDetailID;
                                                }
                                            }
                                        }
                                        // Called after the practice detail ids have been set, so
                                        // the practices inserted here refer to the new detail row.
                                        addPractice(bean, position);
                                        if (foodInfo.getPrintflag() == 1) {
                                            PrintLogBean printlog;
                                            // Orders with package details get a suit entry (flags
                                            // 1, 1). Otherwise a plain entry (0, 0) is added.
                                            if (dishDetailBeen != null && dishDetailBeen.size() > 0) {
                                                printlog = SavePrintLog(saleMasterId, saleDetailID, billOrder.num, foodInfo.getId(), storeid, parentstoreid, billno, machNo, 1, 1, position + 1, foodInfo.name, billOrder.hurryflag, billOrder.hangdishflag);
                                                printLogList.add(printlog);
                                            } else {
                                                printlog = SavePrintLog(saleMasterId, saleDetailID, billOrder.num, foodInfo.getId(), storeid, parentstoreid, billno, machNo, 0, 0, position + 1, foodInfo.name, billOrder.hurryflag, billOrder.hangdishflag);
                                                printLogList.add(printlog);
                                            }
                                        }
                                    }

                                    // Only the caller's callback is told. This does not stop the
                                    // loop over the remaining orders.
                                    public void fail(String errMsg) {
                                        inter.fail(errMsg + ",请重试");
                                    }

                                    // Skips null beans and package heads (suitflag 1). If
                                    // oneorderIndex is past the end of the list, it reports a
                                    // failure. For a package sub-line (suitgroupid not 0), it
                                    // inserts each practice whose detailid equals the id of a
                                    // package detail entry that has the bean's product id.
                                    // Example: a practice with detailid 5 and an entry with id 5
                                    // and productid 30 are inserted for a bean whose productid is
                                    // 30. In every other case it inserts the whole practice list
                                    // in one call.
                                    private void addPractice(SaleDetailBean bean, int oneorderIndex) {
                                        if (bean != null && bean.suitflag != 1) {
                                            if (billOrders.size() <= oneorderIndex) {
                                                inter.fail("下单失败请重试");
                                            } else if (bean.suitgroupid != 0) {
                                                for (int k = 0; k < billOrders.get(oneorderIndex).getSalePracList().size(); k++) {
                                                    for (int j = 0; j < billOrders.get(oneorderIndex).getSuitDetailList().size(); j++) {
                                                        int detailId = billOrders.get(oneorderIndex).salePracList.get(k).detailid;
                                                        int locid = billOrders.get(oneorderIndex).suitDetailList.get(j).id;
                                                        if (detailId == locid && billOrders.get(oneorderIndex).suitDetailList.get(j).productid == bean.productid) {
                                                            salepracticedb.insertIntoSQLServer(billOrders.get(oneorderIndex).getSalePracList().get(k), new ResultInterface() {
                                                                public void success(Object... paramArgs) {
                                                                }

                                                                public void fail(String errMsg) {
                                                                    if (inter != null) {
                                                                        inter.fail(errMsg);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            } else {
                                                salepracticedb.insertIntoSQLServer(billOrders.get(oneorderIndex).getSalePracList(), new ResultInterface() {
                                                    public void success(Object... paramArgs) {
                                                    }

                                                    public void fail(String errMsg) {
                                                        if (inter != null) {
                                                            inter.fail(errMsg);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                // Each package detail of the order becomes its own detail row
                                // under the same master, with suitid set to the head's goods id
                                // and suitgroupid set to the detail's suitid. No print entries are
                                // made for these sub-lines.
                                if (billOrders.size() != 0 && dishDetailBeen != null && dishDetailBeen.size() > 0) {
                                    for (int k = 0; k < dishDetailBeen.size(); k++) {
                                        final SaleDetailBean suitDetailBean = new SaleDetailBean();
                                        final PackageDishDetailBean dishDetailBean = dishDetailBeen.get(k);
                                        suitDetailBean.sid = Integer.valueOf(storeid);
                                        suitDetailBean.spid = Integer.valueOf(parentstoreid);
                                        // Only productname gets the fixed prefix; name keeps the
                                        // plain dish name.
                                        suitDetailBean.productname = "[套]" + dishDetailBean.getName();
                                        // The dish lookup must return a goods record for each
                                        // sub-dish product in the parent store, otherwise
                                        // getUnitname throws.
                                        suitDetailBean.unit = goodsDB.getDishInfo(dishDetailBean.getProductid() + "", parentstoreid).getUnitname();
                                        suitDetailBean.masterid = saleMasterId;
                                        suitDetailBean.productid = dishDetailBean.getProductid();
                                        suitDetailBean.specid = dishDetailBean.getSpecid();
                                        // The sub-line quantity comes from the package detail and
                                        // is not multiplied by the head's quantity.
                                        suitDetailBean.qty = dishDetailBean.getQty();
                                        suitDetailBean.pointflag = goodsDB.getDishInfo(suitDetailBean.getProductid() + "", parentstoreid).getPointflag();
                                        suitDetailBean.name = dishDetailBean.getName();
                                        suitDetailBean.typeid = goodsDB.getDishInfo(suitDetailBean.getProductid() + "", parentstoreid).getTypeid();
                                        suitDetailBean.suitid = billOrder.goods.id;
                                        suitDetailBean.suitgroupid = dishDetailBean.getSuitid();
                                        suitDetailBean.saleDetailFalg = 1;
                                        suitDetailBean.machno = ByCloundApplication.getInstance().getMachNo();
                                        suitDetailBean.operid = Integer.parseInt(ByCloundApplication.getInstance().getOperid());
                                        suitDetailBean.sqlflag = 1;
                                        suitDetailBean.retirereason = billOrder.retirereason;
                                        suitDetailBean.retirereason = billOrder.retirereason;
                                        suitDetailBean.discount = billOrder.getDiscountNum();
                                        // Price fields and amounts are copied unchanged from the
                                        // package detail.
                                        suitDetailBean.price = dishDetailBean.priceadd;
                                        suitDetailBean.priceorg = dishDetailBean.priceadd;
                                        suitDetailBean.amt = dishDetailBean.amt;
                                        suitDetailBean.addamt = dishDetailBean.addamt;
                                        suitDetailBean.rramt = dishDetailBean.rramt;
                                        suitDetailBean.hangdishflag = billOrder.hangdishflag;
                                        suitDetailBean.calldishflag = billOrder.calldishflag;
                                        suitDetailBean.machno = ByCloundApplication.getInstance().getMachNo();
                                        saleDetailList.add(suitDetailBean);
                                        DLLog.i("保存菜品", "单号:" + selectTableBean.getBillno() + "台id:" + selectTableBean.getTableid() + "主表id:" + selectTableBean.id + "菜名:" + suitDetailBean.name);
                                        saledetaildb.insertIntoSQLServerReturnBean(suitDetailBean, new ResultInterface() {
                                            public void success(Object... paramArgs) {
                                                SaleDetailBean saleDetailBean = (SaleDetailBean) paramArgs[0];
                                                // addPractice runs before the practice detail ids
                                                // are reassigned below. So its match in the
                                                // suitgroupid branch compares the detailid values
                                                // the practices held before this callback.
                                                addPractice(saleDetailBean, position);
                                                if (saleDetailBean != null) {
                                                    int localid = saleDetailBean.getId();
                                                    // Keeps the new row id on the package detail bean,
                                                    // so it can be found from the order later.
                                                    dishDetailBean.locNetDetId = localid;
                                                    if (practiceBeens != null && practiceBeens.size() > 0) {
                                                        for (int i = 0; i < practiceBeens.size(); i++) {
                                                            SalePracticeBean practiceBean = billOrder.salePracList.get(i);
                                                            practiceBean.masterid = saleMasterId;
                                                            if (practiceBean.getProductid() == dishDetailBean.getProductid()) {
                                                                practiceBean.detailid = localid;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            public void fail(String errMsg) {
                                                inter.fail(errMsg + ",请重试");
                                            }

                                            // Same as the addPractice of the head-row callback
                                            // above, and it works on the same order position that
                                            // this sub-line belongs to.
                                            private void addPractice(SaleDetailBean bean, int oneorderIndex) {
                                                if (bean != null && bean.suitflag != 1) {
                                                    if (billOrders.size() <= oneorderIndex) {
                                                        inter.fail("下单失败请重试");
                                                    } else if (bean.suitgroupid != 0) {
                                                        for (int k = 0; k < billOrders.get(oneorderIndex).getSalePracList().size(); k++) {
                                                            for (int j = 0; j < billOrders.get(oneorderIndex).getSuitDetailList().size(); j++) {
                                                                int detailId = billOrders.get(oneorderIndex).salePracList.get(k).detailid;
                                                                int locid = billOrders.get(oneorderIndex).suitDetailList.get(j).id;
                                                                if (detailId == locid && billOrders.get(oneorderIndex).suitDetailList.get(j).productid == bean.productid) {
                                                                    salepracticedb.insertIntoSQLServer(billOrders.get(oneorderIndex).getSalePracList().get(k), new ResultInterface() {
                                                                        public void success(Object... paramArgs) {
                                                                        }

                                                                        public void fail(String errMsg) {
                                                                            if (inter != null) {
                                                                                inter.fail(errMsg);
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        salepracticedb.insertIntoSQLServer(billOrders.get(oneorderIndex).getSalePracList(), new ResultInterface() {
                                                            public void success(Object... paramArgs) {
                                                            }

                                                            public void fail(String errMsg) {
                                                                if (inter != null) {
                                                                    inter.fail(errMsg);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                // already stored locally but not yet synced: update the existing row
                                saleDetailBean.sqlflag = 1;
                                // Unlike the sqlflag 1 branch, the row id here is taken straight
                                // from the order, with no lookup.
                                saleDetailBean.id = billOrder.id;
                                saleDetailBean.subqty = billOrder.subqty;
                                LogUtils.e("此时saleDetailBean.subqty--->>>" + saleDetailBean.subqty);
                                // A failure here returns from run, as in the update branch above,
                                // so later orders and the master update do not run.
                                if (saledetaildb.updateIntoSQLServerNoThread(saleDetailBean, null) < 1) {
                                    inter.fail("更新茶位项目失败失败,请重试");
                                    return;
                                }
                            }
                        }
                    }
                }
                // Logged once after the loop, with the total that was written onto the bean.
                DLLog.i("保存菜品", "单号:" + selectTableBean.getBillno() + "台id:" + selectTableBean.getTableid() + "主表id:" + selectTableBean.id + "金额:" + selectTableBean.rramt);
                // Runs after every order has been processed. Success is posted to the UI thread,
                // together with the print entries collected so far; a failure is reported from the
                // worker thread.
                saledb.updateIntoSQLServer(selectTableBean, new ResultInterface() {
                    public void success(Object... paramArgs) {
                        // Only success is moved to the UI thread, so callers can touch views in
                        // success but not in fail.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (inter != null) {
                                    inter.success(selectTableBean, printLogList);
                                }
                            }
                        });
                    }

                    public void fail(String errMsg) {
                        inter.fail(errMsg + ",请重试");
                    }
                });
            }
        };
        // Each call starts a separate thread. No executor or queue orders two saves against each
        // other.
        new Thread(runnable).start();
    }

    /**
     * Returns true as soon as one order has hangdishflag 1; an empty list gives false.
     */
    private boolean getResultHangDish(ArrayList<BillOrder> billOrders) {
        for (BillOrder order : billOrders) {
            if (order.hangdishflag == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one order has calldishflag 1; an empty list gives false.
     */
    private boolean getResultCallDish(ArrayList<BillOrder> billOrders) {
        for (BillOrder order : billOrders) {
            if (order.calldishflag == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one print entry for a detail row. suitFlag goes into both suitFlag and isSuit,
     * boitePrintFlag is always 1, and positionFlag is the caller's 1-based order position, so the
     * first order gets 1. A hurryflag of 1 sets prodchgflag to 7; otherwise prodchgflag is not
     * touched. createtime is the current time in the given pattern.
     */
    private PrintLogBean SavePrintLog(int masterid, int detailId, double qty, int productid, String storeid, String parentstoreid, String billno, String machid, int suitFlag, int mainSuitFlag, int positionFlag, String productName, int hurryflag, int hangdishflag) {
        PrintLogBean printLogBean = new PrintLogBean();
        printLogBean.sid = Integer.valueOf(storeid);
        printLogBean.spid = Integer.valueOf(parentstoreid);
        printLogBean.billno = billno;
        printLogBean.masterid = masterid;
        printLogBean.detailid = detailId;
        printLogBean.qty = qty;
        printLogBean.machno = machid;
        printLogBean.productid = productid;
        printLogBean.suitFlag = suitFlag;
        printLogBean.mainSuitFlag = mainSuitFlag;
        printLogBean.positionFlag = positionFlag;
        printLogBean.productname = productName;
        printLogBean.boitePrintFlag = 1;
        printLogBean.isSuit = suitFlag;
        if (hurryflag == 1) {
            printLogBean.prodchgflag = 7;
        }
        printLogBean.createtime = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
        return printLogBean;
    }

    /**
     * Sums the practice prices of one order. Practices with itype 1 are scaled by qty, and all
     * others count once. Example: itype 1 at price 2 plus itype 0 at price 3, with qty 4, gives 8
     * + 3 = 11. An empty practice list yields 0.
     */
    private double getSuitAddamt(BillOrder order, double qty) {
        double order_amt = 0.0d;
        if (order.getSalePracList().size() > 0 && order.getSalePracList() != null) {
            ArrayList<SalePracticeBean> salePracticeBeens = order.getSalePracList();
            for (int i = 0; i < salePracticeBeens.size(); i++) {
                SalePracticeBean salePracticeBean = salePracticeBeens.get(i);
                if (salePracticeBean.itype == 1) {
                    order_amt += salePracticeBean.getPrice() * qty;
                } else {
                    order_amt += salePracticeBean.getPrice();
                }
            }
        }
        // The sum goes through GetNorNum.getNormalAmount with a precision argument of 2 before it
        // is returned.
        return GetNorNum.getNormalAmount(order_amt, 2);
    }
}
