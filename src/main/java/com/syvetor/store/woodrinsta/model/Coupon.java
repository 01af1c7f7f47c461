package com.syvetor.store.woodrinsta.model;

/**
 * A coupon applied to the cart.
 */
public class Coupon {
}
