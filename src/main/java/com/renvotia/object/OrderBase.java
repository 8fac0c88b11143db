/*
 * Builds a printed slip by writing text and printer control bytes to an output stream through a
 * GBK-encoding writer. Subclasses such as WeixiuDan call the section methods in print order and
 * end with print(), which writes a closing rule and three newlines, then flushes. Until that
 * flush, the writer may hold output in its buffer. Text lines are split on '|' into one to four
 * columns and laid out by PrintUtil. Each control method writes a short byte sequence that changes
 * how the following text prints.
 */
package com.renvotia.object;

import com.renvotia.util.PrintUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONObject;

public class OrderBase {
    OutputStreamWriter writer;
    /**
     * Regex for a literal '|'. split drops trailing empty fields, so "a|b|" yields two columns.
     */
    final String SEPARATE = "\\|";

    public OrderBase(OutputStream outputStream){
        try {
            writer = new OutputStreamWriter(outputStream, "GBK");
            // Every slip starts with setFontSize(0) as its first bytes.
            this.setFontSize(0x00);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void setHeader(String header){
        try {
            setAlignPosition(1);
            printLineWithSameSpace(header);
            setAlignPosition(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDanTitle(String danTitle){
        try {
            setAlignPosition(1);
            printLineWithSameSpace(danTitle);
            setAlignPosition(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPersonInfo(JSONObject info){
        try {
            Iterator<String> iter = info.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Each pair on its own line. An exception ends the loop silently, keeping the pairs
                // already written.
                writer.write(key + ":" + info.getString(key) + "\n");
            }
        } catch (Exception e) {

        }
    }

    public void resetPrinter() throws IOException{
        writer.write(0x1B);
        writer.write(0x40);
    }

    /**
     * The field count picks the layout. "工时小计|12.5" splits into two fields and goes through
     * twoColumnSameSpace. Five or more fields print nothing but the newline, and an empty string
     * is one empty field, so it also prints just a newline.
     */
    public void printLineWithSameSpace(String lineData) throws IOException{
        String []datas = lineData.split(SEPARATE);
        switch(datas.length){
            case 1:
                writer.write(datas[0]);
                break;
            case 2:
                writer.write(PrintUtil.twoColumnSameSpace(datas[0],datas[1]));
                break;
            case 3:
                writer.write(PrintUtil.threeColumnSameWidth(datas[0],datas[1], datas[2]));
                break;
            case 4:
                writer.write(PrintUtil.fourColumnSpec(datas[0],datas[1], datas[2], datas[3]));
                break;
            default:
                break;
        }
        writer.write("\n");
    }

    /**
     * Same dispatch as printLineWithSameSpace but with the equal-width layouts for two and four
     * columns; three columns use threeColumnSameWidth in both methods.
     */
    public void printLineWithSameWidth(String lineData) throws IOException{
        String []datas = lineData.split(SEPARATE);
        switch(datas.length){
            case 1:
                writer.write(datas[0]);
                break;
            case 2:
                writer.write(PrintUtil.twoColumnSameWidth(datas[0],datas[1]));
                break;
            case 3:
                writer.write(PrintUtil.threeColumnSameWidth(datas[0],datas[1], datas[2]));
                break;
            case 4:
                writer.write(PrintUtil.fourColumnWithSameWidth(datas[0], datas[1], datas[2], datas[3]));
                break;
            default:
                break;
        }
        writer.write("\n");
    }

    /**
     * Writes a rule of PrintUtil.getLineByteSize() dashes without a newline, so callers must add
     * one.
     */
    public void newHr() throws IOException{
        String hrs = "";
        for(int i=0; i<PrintUtil.getLineByteSize(); i++){
            hrs += "-";
        }
        writer.write(hrs);
    }

    /**
     * 設置對齊位置
     * @param align    0 = 左對齊 1 = 居中對齊 2 = 右對齊
     * @throws IOException
     */
    public void setAlignPosition(int align) throws IOException{
        // write(int) writes a single char, and GBK encodes chars below 0x80 as the same single
        // byte, so command bytes and arguments in that range reach the printer unchanged.
        writer.write(0x1B);
        writer.write(0x61);
        writer.write(align);
    }

    public void nextLine() throws IOException{
        writer.write("\n");
    }

    /**
     * Writes length tab characters; zero or a negative length writes nothing.
     */
    public void printTab(int length)throws IOException{
        for(int i=0; i<length; i++){
            writer.write("\t");
        }
    }

    /**
     * 设置行间距
     * @param spacing 行间距
     */
    public void setLineGap(int spacing) throws IOException{
        writer.write(0x1B);
        writer.write(0x33);
        writer.write(spacing);
    }

    public void setCharSize(int size) throws IOException{
        writer.write(0x1D);
        writer.write(0x21);
        writer.write(size);
    }

    /**
     * 设置字号
     * @param size 字号
     * @throws IOException
     */
    public void setFontSize(int size)throws IOException{
        writer.write(0x1B);
        writer.write(0x4D);
        writer.write(size);
    }

    /**
     * 加粗
     * @throws IOException
     */
    public void setBolder()throws IOException{
        writer.write(0x1B);
        writer.write(0x45);
        writer.write(0x01);
    }

    /**
     * Ends the slip with a rule and three newlines, then flushes, so text written earlier is only
     * sure to reach the stream once this runs.
     */
    public void print()throws IOException{
        newHr();
        nextLine();

        nextLine();
        nextLine();
        writer.flush();
    }
}
