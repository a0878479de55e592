/*
 * Drives a CPCL label printer through a PrintPort_CPCL port held by a shared instance.
 * connectDevice opens the port and records the result in isConnected. printWithContent walks a
 * list of command maps, turning each into a page setup, a text draw, a QR draw or a feed, and ends
 * with printComplete to print the page. Style numbers arrive in the maps as Double and are
 * truncated to int, with defaults for any missing key.
 */
package com.zenmetix.cg.zjgzhcg.blueteeth.qr380;

import com.zenmetix.cg.zjgzhcg.blueteeth.PrinterInteface;
import com.printer.sdk.PrintPort_CPCL;

import java.util.ArrayList;
import java.util.Map;

public class QRPrintUtils implements PrinterInteface
{
    /**
     * Created lazily by getInstance; the public constructor still allows separate instances, each
     * with its own port.
     */
    public static QRPrintUtils qrPrinter;
    private PrintPort_CPCL print_cpcl;
    /**
     * Fallback origin for text and QR codes when the map gives no coordinates.
     */
    private int defaultX = 10;
    private int defaultY = 0;
    /**
     * Changed only by connectDevice and disConnected, so it mirrors the last connect result rather
     * than querying the port.
     */
    private boolean isConnected = false;

    public static QRPrintUtils getInstance()
    {
        if (qrPrinter == null)
        {
            qrPrinter = new QRPrintUtils();
        }
        return qrPrinter;
    }

    public QRPrintUtils()
    {
        // Creating the port here keeps print_cpcl non-null for every other method.
        initDevice();
    }

    @Override
    public void initDevice()
    {
        print_cpcl = new PrintPort_CPCL();
    }

    @Override
    public boolean isConnected()
    {
        return isConnected;
    }

    @Override
    public boolean connectDevice(String address, String deviceNo)
    {
        // An open connection is closed first, so every call makes a fresh connect attempt.
        if (isConnected & print_cpcl != null)
        {
            print_cpcl.disconnect();
            isConnected = false;
        }

        if (isConnected == false)
        {
            // The port takes the device number first and the address second.
            if (print_cpcl.connect(deviceNo, address))
            {
                isConnected = true;
            }
            else
            {
                isConnected = false;
            }
        }
        return isConnected;
    }

    @Override
    public void disConnected()
    {
        print_cpcl.disconnect();
        isConnected = false;
    }

    @Override
    public void printText(Map<String, Object> data)
    {

    }

    @Override
    public void printTextWithStyle(Map<String, Object> data)
    {
        int start_x = defaultX;
        int start_y = defaultY;
        // Numeric values must be boxed Double, because the cast from Object fails otherwise;
        // intValue truncates, so a text_x of 12.7 becomes 12.
        if (data.containsKey("text_x"))
        {
            Double s_x = (double) data.get("text_x");
            start_x = s_x.intValue();
        }
        if (data.containsKey("text_y"))
        {
            Double s_y = (double) data.get("text_y");
            start_y = s_y.intValue();
        }
        int width = 0;
        int height = 0;
        if (data.containsKey("width"))
        {
            Double s_width = (double) data.get("width");
            width = s_width.intValue();
        }
        if (data.containsKey("height"))
        {
            Double s_height = (double) data.get("height");
            height = s_height.intValue();
        }
        String text = "";
        if (data.containsKey("text"))
        {
            text = data.get("text").toString();
        }
        // Defaults for missing keys: width and height 0, font size 10, no rotation, bold 0, and
        // all three flags false.
        int fontSize = 10;
        if (data.containsKey("fontSize"))
        {
            Double f_size = (double) data.get("fontSize");
            fontSize = f_size.intValue();
        }
        int rotate = 0;
        if (data.containsKey("rotate"))
        {
            Double r_rotate = (double) data.get("rotate");
            rotate = r_rotate.intValue();
        }
        int bold = 0;
        if (data.containsKey("bold"))
        {
            Double b_bold = (double) data.get("bold");
            bold = b_bold.intValue();
        }
        boolean reverse = false;
        if (data.containsKey("reverse"))
        {
            reverse = (boolean) data.get("reverse");
        }
        boolean underline = false;
        if (data.containsKey("underline"))
        {
            underline = (boolean) data.get("underline");
        }
        boolean watermark = false;
        if (data.containsKey("watermark"))
        {
            watermark = (boolean) data.get("watermark");
        }

        // Any exception from drawText is discarded, so a bad text element is skipped without
        // notice.
        try
        {
            print_cpcl.drawText(start_x, start_y, width, height, text, fontSize, rotate, bold, reverse, underline,
                    watermark);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void printQRCodeWithStyle(Map<String, Object> data)
    {
        int start_x = defaultX;
        int start_y = defaultY;
        String qr_data = "";
        int rotation = 0;
        // QR defaults are version 2 and level 10, overridden by the ver and lel keys.
        int ver = 2;
        int lel = 10;
        // QR coordinates use start_x and start_y, not the text_x and text_y keys read for text.
        if (data.containsKey("start_x"))
        {
            Double s_x = (double) data.get("start_x");
            start_x = s_x.intValue();
        }
        if (data.containsKey("start_y"))
        {
            Double s_y = (double) data.get("start_y");
            start_y = s_y.intValue();
        }
        if (data.containsKey("text"))
        {
            qr_data = (String) data.get("text");
        }
        if (data.containsKey("rotate"))
        {
            Double r_rotate = (double) data.get("rotate");
            rotation = r_rotate.intValue();
        }
        if (data.containsKey("ver"))
        {
            Double qr_ver = (double) data.get("ver");
            ver = qr_ver.intValue();
        }
        if (data.containsKey("lel"))
        {
            Double qr_lel = (double) data.get("lel");
            lel = qr_lel.intValue();
        }
        // Unlike text drawing, exceptions from drawQrCode are not caught and reach
        // printWithContent's caller.
        print_cpcl.drawQrCode(start_x, start_y, qr_data, rotation, ver, lel);
    }

    @Override
    public void printSetUp(int width, int height)
    {
        print_cpcl.pageSetup(width, height);
    }

    @Override
    public void printComplete()
    {
        print_cpcl.print(0, 0);
    }

    @Override
    public void feed()
    {
        print_cpcl.feed();
    }

    /**
     * Each entry needs a type string and, except for feed, a params map; other types are ignored.
     * Entries go to the port in list order, e.g. setup with width 576 and height 400, then
     * print-text, then feed calls pageSetup(576, 400), drawText and feed, then print(0, 0).
     */
    public void printWithContent(ArrayList<Map<String, Object>> allcontent)
    {
        for (int i = 0; i < allcontent.size(); i++)
        {
            Map<String, Object> one = allcontent.get(i);
            if ((one.get("type").toString()).equals("setup"))
            {
                Map<String, Object> setup_obj = (Map<String, Object>) one.get("params");
                // Setup sizes are also Double values, truncated by the int cast.
                double width = (double) setup_obj.get("width");
                double height = (double) setup_obj.get("height");
                printSetUp((int) width, (int) height);
            }
            if ((one.get("type").toString()).equals("print-text"))
            {
                Map<String, Object> text_obj = (Map<String, Object>) one.get("params");
                printTextWithStyle(text_obj);
            }
            if ((one.get("type").toString()).equals("print-qrcode"))
            {
                Map<String, Object> qrcode_obj = (Map<String, Object>) one.get("params");
                printQRCodeWithStyle(qrcode_obj);
            }
            if ((one.get("type").toString()).equals("feed"))
            {
                feed();
            }
        }
        printComplete();
    }
}
