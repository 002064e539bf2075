package decorder.decode;

import decorder.format.Packet;
import decorder.format.SectorRecord;
import decorder.model.RecordBlock;
import decorder.scapDec.Decoder;
import decorder.scapDec.OptionsConverter;
import decorder.scapDec.PlaybackControl;
import decorder.scapDec.PlayerPanel;
import decorder.scapDec.ReadRSFX;
import decorder.scapDec.ScapDecoder2;
import decorder.scapDec.SettingsHolder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class DecodeWorker implements Runnable {

    private boolean running = false;
    private Thread worker = null;

    private PlaybackControl decoder;

    private Decoder input;

    private PlayerPanel viewer;

    public DecodeWorker() {
        this.options = new SettingsHolder();

        this.input = new Decoder();
    }

    public DecodeWorker(PlayerPanel panel) {
        this.viewer = panel;

        this.options = new SettingsHolder();

        this.input = new Decoder();
    }

    private int state;

    public final void setState(int status) {
        this.state = status;

        if (null != this.decoder) {

            this.decoder.setState(status);
        }
    }


    private SettingsHolder options;
    private RecordBlock session;
    private OptionsConverter converter;

    private ReadRSFX source;


    public final void setSource(ReadRSFX source) {

        this.source = source;
        this.input.setReader(this.source);
    }

    private void start() {

        this.running = true;
        this.run();
    }

    private void stop() {

        this.running = false;
    }


    private boolean prepareDecoder() {

        SectorRecord readRec = new SectorRecord();

        System.out.println(this.input.reader.getMediaInfo());

        this.input.checkHeader(readRec);

        if (null == this.session) {
            this.session = new RecordBlock();
        }

        if (null == this.converter) {
            this.converter = new OptionsConverter();
        }

        OptionsConverter.copyFromOptions(this.session, readRec);

        {
            RecordBlock block = this.session;

            PlayerPanel panel = this.viewer;

            PlaybackControl decoder;

            ScapDecoder2 sd = new ScapDecoder2();

            sd.setSource(this.source);

            block.superblock.flags |= 0x40L;

            if (!sd.setOption(block, panel)) {
                decoder = null;
            } else {
                decoder = sd;
            }

            this.decoder = decoder;
        }

        if (null == this.decoder) {
            return false;
        }

        this.decoder.setSource(this.source);

        this.decoder.setState(this.state);

        return true;
    }

    private static Image toImage(byte[] buf) {

        ByteArrayInputStream bytesIs = new ByteArrayInputStream(buf);

        BufferedInputStream is = new BufferedInputStream(bytesIs);

        BufferedImage image = null;

        try {
            image = ImageIO.read(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            is.close();
        } catch (IOException ignored) {
        }
        try {
            bytesIs.close();
        } catch (IOException ignored) {
        }


        return image;

    }

    public final byte[] getScreenImage() {

        return this.decoder.getData();
    }

    public final void drawImage(Image image) {

        this.decoder.setImage(image);
    }


    public final byte[] getCodecState() {
        return this.decoder.getCodecState();
    }

    public final int loadCodecState(byte[] codecState) {

        return this.decoder.loadCodecState(codecState);
    }

    public final byte[] getBitmapCache() {

        return this.decoder.getBuffer();
    }

    public final void applyCache(byte[] cacheRec) {

        this.decoder.applyCache(cacheRec);
    }

    public final byte[] getTableCache() {

        return this.decoder.getTableCache();
    }

    public final void applyTableCache(byte[] tableData) {

        this.decoder.applyTableCache(tableData);
    }

    private boolean ready = false;

    public final void setReady(boolean ready) {

        this.ready = ready;
    }

    private boolean isReady() {

        return this.ready;
    }

    private byte[] scratch;

    public final boolean dispatch(int msgType, long dataSize) {

        switch (msgType) {

            case 150:

                return this.prepareDecoder();


            case 151: {

                byte[] buffer = new byte[(int) dataSize];

                this.source.readBytes(buffer, 0, (int) dataSize);

                Image image = null;
                if (null != (image = toImage(buffer))) {
                    this.drawImage(image);
                }

                break;
            }

            case 152: {

                byte[] buffer = new byte[(int) dataSize];

                this.source.readBytes(buffer, 0, (int) dataSize);

                int res = this.loadCodecState(buffer);

                // until ready, load the codec state again until all of it has been consumed
                if (!this.ready) {
                    while (buffer.length != res) {

                        res = this.loadCodecState(buffer);
                    }


                }

                this.ready = true;

                break;
            }

            case 153: {

                byte[] buffer = new byte[(int) dataSize];

                this.source.readBytes(buffer, 0, (int) dataSize);

                this.applyCache(buffer);

                break;
            }

            case 154: {

                byte[] buffer = new byte[(int) dataSize];

                this.source.readBytes(buffer, 0, (int) dataSize);

                this.applyTableCache(buffer);

                app.support.AppState.tableCache.size();

                break;
            }

            default:
                break;
        }
        return true;
    }

    private byte[] msgBuffer = new byte[2048];

    public final boolean processMessage(int msgType) {

        Packet msg = new Packet();

        this.msgBuffer[0] = (byte) msgType;

        this.input.readBytes(this.msgBuffer, 1, 3);

        switch (msgType) {
            case 0x02:
                if (this.input.readBytes(this.msgBuffer, 4, 12 - 4)) {
                    msg.sectionRec.read(this.msgBuffer, 0);
                }

                break;

            case 0x04:
                if (this.input.readBytes(this.msgBuffer, 4, this.options.settings.size() - 4)) {
                    this.options.settings.read(this.msgBuffer, 0);

                    OptionsConverter.copyFromOptions(this.session, this.options.settings);

                    if (!this.decoder.setOption(this.session, this.viewer)) {
                        System.err.println("faile to call m_decoder.SetOption");
                    }
                }

                break;

            case 0x07:

                if (this.input.readBytes(this.msgBuffer, 4, 2)) {

                    msg.positionRec.read(this.msgBuffer, 0);

                    msg.settingsRec.position.first = msg.positionRec.position.first;
                    msg.settingsRec.position.second = msg.positionRec.position.second;

                    this.decoder.applyRecord(msg.positionRec);
                }

                break;

            case 0x08:
                this.decoder.handleRecord(msg.settingsRec, this.msgBuffer, 0);
                break;

            case 0x09:
                this.decoder.handleRecord(msg.settingsRec, this.msgBuffer, 0);

                break;

            case 0x6C:
                msg.dataRec.readPartial(this.msgBuffer, 0, 0, 4);

                this.decoder.applyDataRecord(msg.dataRec);
                break;

            case 0x6E:
                System.out.println("scapTileCache");
                msg.statusRec.read(this.msgBuffer, 0);

                this.decoder.applyTileCacheRecord(msg.statusRec);
                break;

            case 0x73:
                this.decoder.applyBlock(this.msgBuffer, 4);
                break;

            case 0x0D:
                msg.headerRec.read(this.msgBuffer, 0);

                this.decoder.applyHeaderRecord(msg.headerRec);
                break;

            default:
                System.out.println("============= default msgType : " + msgType);
                return false;
        }

        return true;
    }

    private PlaybackControl createDecoder(RecordBlock block, PlayerPanel panel) {
        ScapDecoder2 sd = new ScapDecoder2();

        sd.setSource(this.source);

        block.superblock.flags |= 0x40L;

        if (!sd.setOption(block, panel)) {
            return null;
        }
        return sd;
    }

    private boolean dispatchMessage(int msgType) {

        Packet msg = new Packet();

        this.msgBuffer[0] = (byte) msgType;

        this.input.readBytes(this.msgBuffer, 1, 3);

        switch (msgType) {
            case 0x02:
                if (this.input.readBytes(this.msgBuffer, 4, 12 - 4)) {
                    msg.sectionRec.read(this.msgBuffer, 0);
                }

                break;

            case 0x04:
                if (this.input.readBytes(this.msgBuffer, 4, this.options.settings.size() - 4)) {
                    this.options.settings.read(this.msgBuffer, 0);

                    OptionsConverter.copyFromOptions(this.session, this.options.settings);

                    if (!this.decoder.setOption(this.session, this.viewer)) {
                        System.err.println("faile to call m_decoder.SetOption");
                    }
                }

                break;

            case 0x07:

                if (this.input.readBytes(this.msgBuffer, 4, 2)) {
                    msg.positionRec.read(this.msgBuffer, 0);

                    msg.settingsRec.position.first = msg.positionRec.position.first;
                    msg.settingsRec.position.second = msg.positionRec.position.second;

                    this.decoder.applyRecord(msg.positionRec);
                }

                break;

            case 0x08:
                this.decoder.handleRecord(msg.settingsRec, this.msgBuffer, 0);
                break;

            case 0x09:
                this.decoder.handleRecord(msg.settingsRec, this.msgBuffer, 0);
                break;

            case 0x6C:
                msg.dataRec.readPartial(this.msgBuffer, 0, 0, 4);

                this.decoder.applyDataRecord(msg.dataRec);
                break;

            case 0x6E:
                System.out.println("scapTileCache");
                msg.statusRec.read(this.msgBuffer, 0);

                this.decoder.applyTileCacheRecord(msg.statusRec);
                break;

            case 0x73:
                this.decoder.applyBlock(this.msgBuffer, 4);
                break;

            case 0x0D:
                msg.headerRec.read(this.msgBuffer, 0);

                this.decoder.applyHeaderRecord(msg.headerRec);
                break;

            default:
                System.out.println("============= default msgType : " + msgType);
                return false;
        }

        return true;
    }

    public final void run() {

        this.running = true;

        if (!this.prepareDecoder()) {
            return;
        }

        this.decoder.getVideoSource();

        Packet msg = new Packet();

        byte[] msgBuffer = new byte[2048];

        try {
            do {

                if (!this.running) {
                    return;
                }

                if (!this.input.readBytes(msgBuffer, 0, 4)) {
                    return;
                }

                final int msgType = msgBuffer[0] & 0xFF;

                switch (msgType) {
                case 0x02:

                    if (this.input.readBytes(msgBuffer, 4, 12 - 4)) {
                        msg.sectionRec.read(msgBuffer, 0);
                    }

                    break;

                case 0x04:

                    if (this.input.readBytes(msgBuffer, 4, this.options.settings.size() - 4)) {
                        this.options.settings.read(msgBuffer, 0);

                        OptionsConverter.copyFromOptions(this.session, this.options.settings);

                        if (!this.decoder.setOption(this.session, this.viewer)) {
                            System.err.println("faile to call m_decoder.SetOption");
                        }
                    }

                    break;

                case 0x07:

                    if (this.input.readBytes(msgBuffer, 4, 2)) {
                        msg.positionRec.read(msgBuffer, 0);

                        msg.settingsRec.position.first = msg.positionRec.position.first;
                        msg.settingsRec.position.second = msg.positionRec.position.second;

                        this.decoder.applyRecord(msg.positionRec);
                    }

                    break;

                case 0x09:

                    this.decoder.handleRecord(msg.settingsRec, msgBuffer, 0);
                    break;

                case 0x0B:

                    msg.extentRec.read(msgBuffer, 0);

                    System.out.println("msg.ColorMap.count : " + msg.extentRec.count);

                    this.decoder.applyColorMap(msg.extentRec);
                    break;

                case 0x08:

                    this.decoder.handleRecord(msg.settingsRec, msgBuffer, 0);
                    break;

                case 0x0D:

                    msg.headerRec.read(msgBuffer, 0);

                    this.decoder.applyHeaderRecord(msg.headerRec);
                    break;

                case 0x6C:

                    msg.dataRec.readPartial(msgBuffer, 0, 0, 4);

                    this.decoder.applyDataRecord(msg.dataRec);
                    break;

                case 0x6E:
                    msg.statusRec.read(msgBuffer, 0);

                    this.decoder.applyTileCacheRecord(msg.statusRec);
                    break;

                case 0x73:

                    this.decoder.applyBlock(msgBuffer, 4);

                    break;

                default:
                    System.out.println("============= default msgType : " + msgType);
                    continue;
                }

            } while (true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void noop() {
    }

    private void halt() {
        this.running = false;
    }

    private RecordBlock getSession() {
        return this.session;
    }

}
