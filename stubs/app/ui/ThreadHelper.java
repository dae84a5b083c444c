// Stand-in for the vendor UI kit's thread helper that ThreadGuard holds; ThreadGuard calls nothing of it.
package app.ui;

final class ThreadHelper {
}
