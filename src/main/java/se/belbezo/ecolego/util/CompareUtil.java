/*
 * Reports parameter ids that differ between two projects. compareById stores both projects and
 * their finders, then runs compareParameters, which matches parameters by id only and ignores
 * their values.
 */
package se.belbezo.ecolego.util;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.common.DomainUtil;

public class CompareUtil {
    
    StringBuilder log = new StringBuilder();
    EcolegoProject projectA;
    DataObjectFinder finderA;
    EcolegoProject projectB;
    DataObjectFinder finderB;
    
    public void compareById(EcolegoProject projectA,EcolegoProject projectB) {
        this.projectA = projectA;
        finderA = projectA.getDataModel().getFinder();
        this.projectB = projectB;
        finderB = projectB.getDataModel().getFinder();
        compareParameters();
    }

    /**
     * Example: A has ids [p1, p2] and B has [p2, p3], so commonIds is [p2], p1 is logged as
     * removed and p3 as added. The removals act on the lists returned by DomainUtil.getIds.
     */
    private void compareParameters() {
        List<EcolegoParameter> aParams = finderA.getByType(EcolegoParameter.class);
        List<EcolegoParameter> bParams = finderB.getByType(EcolegoParameter.class);
        
        List<String> aIds = DomainUtil.getIds(aParams);
        List<String> bIds = DomainUtil.getIds(bParams);
        
        List<String> commonIds = new ArrayList<String>(aIds);
        commonIds.retainAll(bIds);
        
        aIds.removeAll(commonIds);
        bIds.removeAll(commonIds);
        
        for (String aId : aIds) {
            log("Parameter removed:"+aId);
        }
        
        for (String bId : bIds) {
            log("Parameter added:"+bId);
        }
        
    }
    private void log(String string) {
    }

}
