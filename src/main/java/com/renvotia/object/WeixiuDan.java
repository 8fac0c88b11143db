/*
 * Lays out a repair order slip on top of OrderBase. Each section method writes a header row, one
 * row per '|'-separated item string and a total row. The caller calls them in the order they
 * should appear and finishes with print(), which adds the signature line before the base closing
 * and flush.
 */
package com.renvotia.object;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class WeixiuDan extends OrderBase {
    final String SEPARATE = "\\|";
    public WeixiuDan(OutputStream outputStream){
        super(outputStream);
    }

    /**
     * The style bytes go out before the line and resetPrinter after it, so these settings frame
     * just this one line; setCharSize(01) passes the value 1.
     */
    public void setCompanyName(String name) throws IOException{
        setAlignPosition(1);
        setBolder();
        setCharSize(01);
        printLineWithSameSpace(name);
        resetPrinter();
    }

    /**
     * Same framing as setCompanyName, with a dashed rule and newline after the title and before
     * the reset.
     */
    public void setTitle(String title) throws IOException{
        setAlignPosition(1);
        setBolder();
        setCharSize(01);
        printLineWithSameSpace(title);
        newHr();
        nextLine();
        resetPrinter();
    }

    public void setMemberPay(List<String> lists, double money)throws IOException{
        // Only the header row gets setCharSize(30), because resetPrinter runs before the items.
        // The total row appends money as Java prints a double, so 12 shows as "12.0".
        setCharSize(30);
        this.printLineWithSameWidth("会员项目现付|单价|金额");
        this.resetPrinter();
        for(String item : lists){
            this.printLineWithSameWidth(item);
        }
        this.printLineWithSameSpace("现付合计|"+money);
    }

    public void setMemberProject(List<String> list, int total)throws IOException{
        // Uses the equal-width layout for every row, including the two-field total row.
        this.printLineWithSameWidth("会员卡项目|使用|剩余");
        for(String item : list){
            this.printLineWithSameWidth(item);
        }
        this.printLineWithSameWidth("使用合计|"+total);
    }

    /**
     * Item strings should carry the four fields of the header, name|quantity|price|amount, to line
     * up under it.
     */
    public void setParts(List<String> list, double totalMoney) throws IOException{
        this.printLineWithSameSpace("配件需求|数量|单价|金额");
        for(String item : list){
            this.printLineWithSameSpace(item);
        }
        this.printLineWithSameSpace("配件小计|"+totalMoney);
    }

    public void setRepairProject(List<String> list, double totalMoney) throws IOException{
        this.printLineWithSameSpace("维修项目|金额");
        for(int i=0; i<list.size(); i++){
            this.printLineWithSameSpace(list.get(i));
        }
        this.printLineWithSameSpace("工时小计|"+totalMoney);
    }

    /**
     * Overloads, not overrides, the JSONObject setPersonInfo. Each item is one left-aligned
     * '|'-separated row.
     */
    public void setPersonInfo(List<String> list)throws IOException{
        this.setAlignPosition(0);
        for(String item : list){
            this.printLineWithSameWidth(item);
        }
    }

    public void setTotalPay(double money)throws IOException{
        this.printLineWithSameSpace("合计|"+money);
    }

    /**
     * The signature line is the last text before the closing rule.
     */
    @Override
    public void print()throws IOException{
        this.printLineWithSameSpace("客户确认签字:");
        super.print();
    }
}
