/*
 * Pairs a payment method identifier with its display name in a plain mutable holder. The
 * identifier is stored in paymentMethodKey but read and written through the PaymentMethodID
 * accessors.
 */
package com.daldetia.theride.models;

public class PaymentMethod {
   private String paymentMethodKey;
   private String paymentMethodName;

   public PaymentMethod() {
      this.paymentMethodKey = "";
      this.paymentMethodName = "";
   }

   /**
    * Takes the ID first, then the name, and assigns the fields in the opposite order.
    */
   public PaymentMethod(String aPaymentMethodID, String aPaymentMethodName) {
      this.paymentMethodName = aPaymentMethodName;
      this.paymentMethodKey = aPaymentMethodID;
   }

   public String getPaymentMethodID() {
      return paymentMethodKey;
   }

   public void setPaymentMethodID(String paymentMethodID) {
      this.paymentMethodKey = paymentMethodID;
   }

   public String getPaymentMethodName() {
      return paymentMethodName;
   }

   public void setPaymentMethodName(String paymentMethodName) {
      this.paymentMethodName = paymentMethodName;
   }
}
