/*
 * Callbacks for a coupon-apply result: success with the coupon, plain failure, or invalid with a
 * message.
 */
package com.syvetor.store.woodrinsta;

import com.syvetor.store.woodrinsta.model.Coupon;

public interface CouponCodeApplyListener {
    public void onApplyCouponSuccess(Coupon coupon);
    public void onApplyCouponFail();
    public void onApplyCouponInvalid(String message);
}
