/*
 * Looks up an English word through a translation web service and reports the result to a Handler.
 * get posts the word, the HTTP library calls back onResponse or onError on this object, and each
 * callback sends exactly one Message to the handler given at construction. A successful response
 * is parsed as XML, and the text of the fourth nested ArrayOfString element becomes the
 * translation.
 */
package com.jq.arenglish.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AcbControl extends StringCallback {
    private Context context;

    private Handler mainhandler;
    private String danci;

    public AcbControl(Context context, Handler mainhandler) {
        this.context = context;
        this.mainhandler = mainhandler;
    }

    /**
     * The word is sent as the wordKey form parameter, and the activity is used only as the request
     * tag.
     */
    public void get(Activity activity, String danci) {
        OkHttpUtils.post("http://fy.webxml.com.cn/webservices/EnglishChinese.asmx/TranslatorString?")
                .tag(activity)
                .params("wordKey", danci)
                .execute(this);
    }

    /**
     * Message codes: 100 carries a map holding the translation text, 200 a parse failure text, 300 (from
     * onError) a request failure.
     */
    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // obtainMessage binds the message to mainhandler, and the same message is sent after the
        // try block whichever branch filled it.
        Message msg = mainhandler.obtainMessage();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 不展开实体引用
            factory.setExpandEntityReferences(false);
            // DocumentBuilderFactory用来创建DocumentBuilder –准备操作
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DocumentBuilder用来从各种输入源中解析XML文档 –这一步才开始操作
            // 将XML文档内容读取到Document对象内存中
            Document doc = builder.parse(new InputSource(new StringReader(s)));

            // 使用Document对象的方法分解XML的树结构
            Element rootElement = doc.getDocumentElement(); // 得到根元素
            // getElementsByTagName on an element returns only its descendants, so the root does
            // not count even when it is itself an ArrayOfString; item(3) is the fourth nested
            // match.
            NodeList ArrayOfString = rootElement.getElementsByTagName("ArrayOfString"); // 得到所有<ArrayOfString>元素
            Element element; // 得到的<ArrayOfString>元素对象
            Map<String, String> map = new HashMap<>();
            //{ [词性n.], [计算] 页, 页面,
            if (ArrayOfString.getLength()>=4) {
                element = (Element) ArrayOfString.item(3); // 得到第4个<ArrayOfString>元素
                map.put("translation", element.getTextContent());
                msg.what=100;
                msg.obj=map;
            }else{
                msg.what=200;
                msg.obj= "数据解析错误";
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            msg.what=200;
            msg.obj= "数据解析错误";
        } catch (SAXException e) {
            e.printStackTrace();
            msg.what=200;
            msg.obj= "数据解析错误";
        } catch (IOException e) {
            e.printStackTrace();
            msg.what=200;
            msg.obj= "数据解析错误";
        }
        mainhandler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        Message msg = mainhandler.obtainMessage();
        msg.what = 300;
        msg.obj = "数据请求失败";
        mainhandler.sendMessage(msg);
    }
}
