/*
 * Maps three parameter keys to lowercase names, which toString returns.
 */
package app.event;

public enum ParamKey {

    AppKey("appkey"),
    UPI1("upi1"),
    UPI2("upi2");

    public final String value;

    ParamKey(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
