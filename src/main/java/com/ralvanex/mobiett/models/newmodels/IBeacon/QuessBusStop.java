/*
 * Holds one JSON record of twenty String fields read by Gson. Each field has a getter and a setter
 * that only read or write it. No method checks, parses or converts a value, so every consumer gets
 * the raw text and any parsing is left to the caller.
 */
package com.ralvanex.mobiett.models.newmodels.IBeacon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Maps a snake_case JSON object to camelCase fields. Only the @SerializedName values must match the
 * payload, so fields can be renamed freely. Unlike the How2Go models, this class is not
 * Serializable.
 */
public class QuessBusStop {

    @Expose
    @SerializedName(value = "gorev_id")
    private String gorevId;
    @Expose
    @SerializedName(value = "operator")
    private String operator;
    @Expose
    @SerializedName(value = "kapi_no")
    private String kapiNo;
    @Expose
    @SerializedName(value = "garaj")
    private String garaj;
    @Expose
    @SerializedName(value = "ilk_durak")
    private String ilkDurak;
    @Expose
    @SerializedName(value = "son_durak")
    private String sonDurak;
    @Expose
    @SerializedName(value = "sofor")
    private String sofor;
    @Expose
    @SerializedName(value = "servis")
    private String servis;
    @Expose
    @SerializedName(value = "konum_zamani")
    private String konumZamani;
    /**
     * Every field is a String even where the payload may send a number. Gson's String adapter also
     * accepts JSON numbers and booleans and stores their text, so such keys still parse.
     */
    @Expose
    @SerializedName(value = "enlem")
    private String enlem;
    @Expose
    @SerializedName(value = "boylam")
    private String boylam;
    @Expose
    @SerializedName(value = "hiz")
    private String hiz;
    @Expose
    @SerializedName(value = "aktif_guzergah")
    private String aktifGuzergah;
    @Expose
    @SerializedName(value = "durum")
    private String durum;
    @Expose
    @SerializedName(value = "hat_kodu")
    private String hatKodu;
    @Expose
    @SerializedName(value = "hat_yonu")
    private String hatYonu;
    @Expose
    @SerializedName(value = "model")
    private String model;
    /**
     * sonDurakSira and durakSira are Strings, so comparing them as text orders them lexically:
     * "10" sorts before "9". Parse them with Integer.parseInt first if numeric order is needed,
     * and expect NumberFormatException on non-numeric text.
     */
    @Expose
    @SerializedName(value = "son_durak_sira")
    private String sonDurakSira;
    @Expose
    @SerializedName(value = "durak_sira")
    private String durakSira;
    @Expose
    @SerializedName(value = "durak_mesafe")
    private String durakMesafe;

    /**
     * The accessors follow no field order. Each one only returns or stores its field, with no null
     * check, trimming or copying.
     */
    public String getKapiNo() {
        return kapiNo;
    }

    public void setKapiNo(String kapiNo) {
        this.kapiNo = kapiNo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getGaraj() {
        return garaj;
    }

    public void setGaraj(String garaj) {
        this.garaj = garaj;
    }

    public String getIlkDurak() {
        return ilkDurak;
    }

    public void setIlkDurak(String ilkDurak) {
        this.ilkDurak = ilkDurak;
    }

    public String getSonDurak() {
        return sonDurak;
    }

    public void setSonDurak(String sonDurak) {
        this.sonDurak = sonDurak;
    }

    public String getSofor() {
        return sofor;
    }

    public void setSofor(String sofor) {
        this.sofor = sofor;
    }

    public String getServis() {
        return servis;
    }

    public void setServis(String servis) {
        this.servis = servis;
    }

    public String getKonumZamani() {
        return konumZamani;
    }

    public void setKonumZamani(String konumZamani) {
        this.konumZamani = konumZamani;
    }

    public String getEnlem() {
        return enlem;
    }

    public void setEnlem(String enlem) {
        this.enlem = enlem;
    }

    public String getBoylam() {
        return boylam;
    }

    public void setBoylam(String boylam) {
        this.boylam = boylam;
    }

    public String getHiz() {
        return hiz;
    }

    public void setHiz(String hiz) {
        this.hiz = hiz;
    }

    public String getAktifGuzergah() {
        return aktifGuzergah;
    }

    public void setAktifGuzergah(String aktifGuzergah) {
        this.aktifGuzergah = aktifGuzergah;
    }

    public String getGorevId() {
        return gorevId;
    }

    public void setGorevId(String gorevId) {
        this.gorevId = gorevId;
    }

    public String getDurum() {
        return durum;
    }

    public void setDurum(String durum) {
        this.durum = durum;
    }

    public String getHatKodu() {
        return hatKodu;
    }

    public void setHatKodu(String hatKodu) {
        this.hatKodu = hatKodu;
    }

    public String getHatYonu() {
        return hatYonu;
    }

    public void setHatYonu(String hatYonu) {
        this.hatYonu = hatYonu;
    }

    public String getSonDurakSira() {
        return sonDurakSira;
    }

    public void setSonDurakSira(String sonDurakSira) {
        this.sonDurakSira = sonDurakSira;
    }

    public String getDurakSira() {
        return durakSira;
    }

    public void setDurakSira(String durakSira) {
        this.durakSira = durakSira;
    }

    /**
     * Like every field here, this returns null when the key was absent or null in the JSON.
     */
    public String getDurakMesafe() {
        return durakMesafe;
    }

    public void setDurakMesafe(String durakMesafe) {
        this.durakMesafe = durakMesafe;
    }

}
