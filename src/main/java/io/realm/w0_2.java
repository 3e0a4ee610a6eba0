package io.realm;

/** The field accessors of the Aim model. */
public interface w0_2 {
    int c();

    void f(int type);

    String g();

    int i();

    void m(int offsetX);

    void o(boolean enabled);

    void r(String imageName);

    int t();

    boolean x();

    void y(int offsetY);
}
