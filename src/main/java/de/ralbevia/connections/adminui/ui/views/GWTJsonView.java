/*
 * Renders a Spring model as JSON text in the response body, encoded as UTF-8; when the model has a
 * "bean" entry only that entry is serialized, otherwise every model entry is.
 */
package de.ralbevia.connections.adminui.ui.views;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.servlet.view.AbstractView;

public class GWTJsonView extends AbstractView {

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.view.AbstractView#renderMergedOutputModel(java.util.Map, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void renderMergedOutputModel(Map model,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setContentType("text/html; charset=UTF-8");
        
        JSONObject jsonObject = new JSONObject();
        // A "bean" entry hides all other model entries, so a model holding bean and user yields a
        // JSON object with only the bean key.
        if (model.containsKey("bean")) {
            jsonObject.put("bean", model.get("bean"));
        } else {
            jsonObject.putAll(model);
        }
        
        // The UTF-8 bytes match the charset declared in the content type above.
        response.getOutputStream().write(jsonObject.toString().getBytes("UTF-8"));
    }
}
