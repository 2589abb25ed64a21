/*
 * Carries one bill's totals as doubles with getters and setters. None of the amounts is derived
 * from another here: each is set by the caller, so rramt stays whatever was last stored even when
 * the other amounts change.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 账单金额汇总：消费、折扣、减免、赠送、抹零和应收
 */
public class BillAmt {
    public double amt;
    public double dscamt;
    public double decamt;
    public double presentamt;
    public double mlamt;
    public double rramt;

    public double getAmt() {
        return amt;
    }

    public double getDscamt() {
        return dscamt;
    }

    public double getDecamt() {
        return decamt;
    }

    public double getPresentamt() {
        return presentamt;
    }

    public double getMlamt() {
        return mlamt;
    }

    public double getRramt() {
        return rramt;
    }

    public void setAmt(double amt) {
        this.amt = amt;
    }

    public void setDscamt(double dscamt) {
        this.dscamt = dscamt;
    }

    public void setDecamt(double decamt) {
        this.decamt = decamt;
    }

    public void setPresentamt(double presentamt) {
        this.presentamt = presentamt;
    }

    public void setMlamt(double mlamt) {
        this.mlamt = mlamt;
    }

    public void setRramt(double rramt) {
        this.rramt = rramt;
    }
}
