package stub.payment;

/** Test-only switch of the payment stand-in's answer. */
public final class Payments {
    public static void setPaid(boolean paid) { PaymentSdk.paid = paid; }
}
