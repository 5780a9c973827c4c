/*
 * The stages a pending purchase can be in; None means idle.
 */
package ym.android.pay.billing;

public enum PurchaseStage {

  None,
  Purchase,
  RestoreSubscription,
  ReverifyUnconsume;
}
