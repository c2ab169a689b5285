// Stand-in for Play Install Referrer's InstallReferrerStateListener.
package c.b.a.a;

public interface e_2 {
    void a(int responseCode);

    void a();
}
