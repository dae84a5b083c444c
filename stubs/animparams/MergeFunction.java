// Stand-in for the vendor animation-scene library's parameter key: scene, widget, action and parameter name.
package animparams;

import java.util.Objects;

public final class MergeFunction {
    private String sceneId;
    private String sceneName;
    private String widgetName;
    private String actionName;
    private String parameterName;

    public MergeFunction() {
    }

    MergeFunction(String sceneId, String sceneName, String widgetName, String actionName, String parameterName) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.widgetName = widgetName;
        this.actionName = actionName;
        this.parameterName = parameterName;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MergeFunction)) {
            return false;
        }
        MergeFunction k = (MergeFunction) o;
        return Objects.equals(sceneId, k.sceneId) && Objects.equals(sceneName, k.sceneName)
                && Objects.equals(widgetName, k.widgetName) && Objects.equals(actionName, k.actionName)
                && Objects.equals(parameterName, k.parameterName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sceneId, sceneName, widgetName, actionName, parameterName);
    }
}
