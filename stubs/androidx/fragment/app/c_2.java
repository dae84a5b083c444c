// Stand-in for the base class the vendor UI kit's ThreadGuard extends, a renamed class of the kit's own androidx
// copy that no served library holds; ThreadGuard calls nothing of it.
package androidx.fragment.app;

public abstract class c_2 {
}
