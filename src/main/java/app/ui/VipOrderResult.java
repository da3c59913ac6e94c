/*
 * Immutable value holder for a created VIP order: its codes, the chosen plan, the amount both as a
 * number and as display text, a QR image URL and the bank transfer details. All eleven fields are
 * set once in the constructor. equals, hashCode and toString each cover every one of them in
 * constructor order.
 */
package app.ui;

import runtime.Checks;
import util.HashUtil;

public final class VipOrderResult {
    public final String orderCode, orderToken, planId, planName, amountFormatted, qrUrl, bankId, accountNo, accountName, transferMemo;
    /**
     * amountVnd is the numeric amount. amountFormatted is compared on its own in equals, so two
     * orders with the same number but differently formatted text are not equal.
     */
    public final long amountVnd;

    public VipOrderResult(
        String orderCode,
        String orderToken,
        String planId,
        String planName,
        long amountVnd,
        String amountFormatted,
        String qrUrl,
        String bankId,
        String accountNo,
        String accountName,
        String transferMemo
    ) {
        this.orderCode = orderCode;
        this.orderToken = orderToken;
        this.planId = planId;
        this.planName = planName;
        this.amountVnd = amountVnd;
        this.amountFormatted = amountFormatted;
        this.qrUrl = qrUrl;
        this.bankId = bankId;
        this.accountNo = accountNo;
        this.accountName = accountName;
        this.transferMemo = transferMemo;
    }

    @Override
    public final boolean equals(final Object other) {
        VipOrderResult vipOrderResult = null;
        // Identity returns true at once. Anything that is not a VipOrderResult, null included,
        // returns false; otherwise all fields must match.
        if (this != other) {
            if (other instanceof VipOrderResult) {
                vipOrderResult = (VipOrderResult) other;
            } else return false;
            return Checks.areEqual(this.orderCode, vipOrderResult.orderCode) && Checks.areEqual(this.orderToken, vipOrderResult.orderToken) && Checks.areEqual(this.planId, vipOrderResult.planId) && Checks.areEqual(this.planName, vipOrderResult.planName) && this.amountVnd == vipOrderResult.amountVnd && Checks.areEqual(this.amountFormatted, vipOrderResult.amountFormatted) && Checks.areEqual(this.qrUrl, vipOrderResult.qrUrl) && Checks.areEqual(this.bankId, vipOrderResult.bankId) && Checks.areEqual(this.accountNo, vipOrderResult.accountNo) && Checks.areEqual(this.accountName, vipOrderResult.accountName) && Checks.areEqual(this.transferMemo, vipOrderResult.transferMemo);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // orderCode and transferMemo are dereferenced directly and must be non-null. The middle
        // fields pass through HashUtil.combine with factor 31, amountVnd enters through
        // Long.hashCode, and transferMemo is added last without a multiplier.
        return this.transferMemo.hashCode() + HashUtil.combine(HashUtil.combine(HashUtil.combine(HashUtil.combine(HashUtil.combine((Long.hashCode(this.amountVnd) + HashUtil.combine(HashUtil.combine(HashUtil.combine(this.orderCode.hashCode() * 31, 31, this.orderToken), 31, this.planId), 31, this.planName)) * 31, 31, this.amountFormatted), 31, this.qrUrl), 31, this.bankId), 31, this.accountNo), 31, this.accountName);
    }

    @Override
    public final String toString() {
        String string = this.orderCode;
        String string2 = this.orderToken;
        String s = this.planId;
        String s2 = this.planName;
        long amount = this.amountVnd;
        String s3 = this.amountFormatted;
        String s4 = this.qrUrl;
        String string3 = this.bankId;
        String string4 = this.accountNo;
        String string5 = this.accountName;
        String ns = this.transferMemo;
        // Output takes the form VipOrderResult(orderCode=..., orderToken=..., ...,
        // transferMemo=...). amountVnd is printed as a plain decimal number, and every string,
        // orderToken and the account details included, is printed as is.
        StringBuilder sb = new StringBuilder("VipOrderResult(orderCode=");
        sb.append(string);
        sb.append(", orderToken=");
        sb.append(string2);
        sb.append(", planId=");
        sb.append(s);
        sb.append(", planName=");
        sb.append(s2);
        sb.append(", amountVnd=");
        sb.append(amount);
        sb.append(", amountFormatted=");
        sb.append(s3);
        sb.append(", qrUrl=");
        sb.append(s4);
        sb.append(", bankId=");
        sb.append(string3);
        sb.append(", accountNo=");
        sb.append(string4);
        sb.append(", accountName=");
        sb.append(string5);
        sb.append(", transferMemo=");
        sb.append(ns);
        sb.append(")");
        return sb.toString();
    }
}
