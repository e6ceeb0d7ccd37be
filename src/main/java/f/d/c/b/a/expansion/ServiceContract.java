/*
 * Declares no methods; MessengerService implements it, so it serves only as a shared type.
 */
package f.d.c.b.a.expansion;

public interface ServiceContract {

}
