// Stand-in for the vendor UI kit's insertion action-mode callback that keeps the paste menu off: it refuses to
// start the action mode, like ConnectionManager2 does for selection.
package com.hihonor.uikit.hwedittext.widget;

class ExBleListener extends ConnectionManager2 {
}
