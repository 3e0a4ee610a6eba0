package io.realm;

/** The field accessors of the AppInfo model. */
public interface x0_2 {
    boolean d();

    void l(String packageName);

    void p(int order);

    void q(boolean selected);

    String s();

    void u(String appName);

    int w();

    String z();
}
