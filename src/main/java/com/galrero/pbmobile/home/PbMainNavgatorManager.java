/*
 * Holds one process-wide list of navigator models and finds a model by type. If no model has that
 * type, it falls back to the first model.
 */
package com.galrero.pbmobile.home;

import java.util.ArrayList;

public class PbMainNavgatorManager
{
    private static PbMainNavgatorManager instance = null;

    /**
     * Public list that callers append to. If several models share a type, findByType returns the
     * earliest one.
     */
    public ArrayList<PbMainNavigatorModel> navigators = new ArrayList<PbMainNavigatorModel>();

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PbMainNavgatorManager getInstance()
    {
        if (instance == null)
        {
            instance = new PbMainNavgatorManager();
        }

        return instance;
    }

    private PbMainNavgatorManager()
    {

    }

    public PbMainNavigatorModel findByType(int navType)
    {
        for (int i = 0; i < navigators.size(); i++)
        {
            if (navType == navigators.get(i).navType)
            {
                return navigators.get(i);
            }
        }

        // Null is returned only when the list is empty; otherwise the first model stands in for an
        // unknown type.
        if (navigators.size() > 0)
            return navigators.get(0);
        else
            return null;
    }
}
